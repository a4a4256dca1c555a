/*
 * Link movement method that colors a touched ClickableSpan while the finger is on it and fires the
 * span's click on release. Each down, move or up event is mapped from view coordinates to a text
 * offset. If a span covers that offset, the event is consumed and the span's color and selection
 * are updated. Otherwise the selection is cleared and false is returned.
 */
package app.statement;

import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMethod extends LinkMovementMethod {
    public static LinkMovementMethod instance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        ClickableSpan[] link;
        // Other actions, such as ACTION_CANCEL, skip every branch and return false without
        // changing spans or selection.
        switch(event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Padding is subtracted and scroll added so x and y are in the layout's own
                // coordinates. For example, a touch at y=50 with top padding 10 and scroll 30 is
                // looked up at layout y=70.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // A zero-length range returns the spans covering that offset. When several
                // overlap, only the first is used.
                link = buffer.getSpans(off, off, ClickableSpan.class);
                // With no span under the finger the selection is cleared, and control falls
                // through to return false.
                if (link.length == 0)
                    Selection.removeSelection(buffer);
                else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            // The click fires first. The text is then set back to the same fixed
                            // color the span classes draw with, and the pressed selection is
                            // dropped.
                            link[0].onClick(widget);
                            // Recolor link to standard link color
                            buffer.setSpan(
                                new ForegroundColorSpan(Color.parseColor("#437DE2")),
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            Selection.removeSelection(buffer);
                            break;
                        case MotionEvent.ACTION_DOWN:
                            // Recolor link to blue
                            buffer.setSpan(
                                new ForegroundColorSpan(Color.BLUE),
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // On press the link's whole text is selected, so it stays highlighted
                            // until release or move.
                            Selection.setSelection(
                                    buffer,
                                    buffer.getSpanStart(link[0]),
                                    buffer.getSpanEnd(link[0]));
                            break;
                        case MotionEvent.ACTION_MOVE:
                            buffer.setSpan(
                                    new ForegroundColorSpan(Color.BLUE),
                                    buffer.getSpanStart(link[0]),
                                    buffer.getSpanEnd(link[0]),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // While moving over the link the pressed color is reapplied but the
                            // selection is cleared.
                            Selection.removeSelection(buffer);
                            break;
                    }
                    // Returning true consumes the event, so the TextView does not also handle it.
                    return true;
                }
        }
        return false;
    }
}
