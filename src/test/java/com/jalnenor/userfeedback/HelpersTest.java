/*
 * Checks the shared helper classes against small worked inputs. The first test covers the string
 * and range helpers and the stock interpolators. The second covers the splitting of long log
 * messages, the third theme-overlay wrapping, and the fourth the touch handling of the link in the
 * statement dialog. Log output is read back from ShadowLog by tag. Touches are placed from the
 * text layout so they land on a chosen character.
 */
package com.jalnenor.userfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnenor.statement.StatementActivity;
import com.jalnenor.userfeedback.activities.LauncherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import app.animation.interpolator.AnimationInterpolators;
import app.statement.AgreementManager;
import app.statement.LinkTouchMethod;
import app.statement.UserAgreementSpan;
import app.theme.overlay.ThemeOverlayUtils;
import app.tracking.log.Logger;
import app.util.StringHelper;

/** The helpers offered to callers. */
public class HelpersTest extends AppTest {

    @Test
    public void helpersWorkAsTheirCommentsSay() {
        // Both cases fit (v − a) · b + c: (13 − 10) · 2 + 5 = 11 and (9 − 10) · 2 + 5 = 3.
        assertEquals(11f, StringHelper.mapRange(13f, 10f, 2f, 5f), 0f);
        assertEquals(3f, StringHelper.mapRange(9f, 10f, 2f, 5f), 0f);
        RecyclerView view = new RecyclerView(app);
        StringBuilder builder = new StringBuilder("state ");
        // The view's text is appended to the builder passed in, which is also what comes back, so
        // the builder itself changes.
        assertEquals("state " + view, StringHelper.appendViewState(view, builder));
        assertEquals("state " + view, builder.toString());
        Fragment fragment = new Fragment();
        assertEquals("<" + fragment + ">", StringHelper.concatWithFragment("<", fragment, ">"));
        assertEquals("abc", StringHelper.concat("a", "b", "c"));
        assertEquals("a-b", StringHelper.newBuilder("a", "-", "b").toString());
        // The fragment is added to the same builder, which still holds the earlier view text, and
        // the whole is logged under the given tag.
        StringHelper.logFragment(builder, fragment, "helpers");
        assertEquals("state " + view + fragment, ShadowLog.getLogsForTag("helpers").get(0).msg);

        assertEquals(0.5f, AnimationInterpolators.linearInterpolator.getInterpolation(0.5f), 1e-6f);
        // 0.75 is 1 − (1 − 0.5)², the decelerate curve at its midpoint.
        assertEquals(0.75f, AnimationInterpolators.decelerateInterpolator.getInterpolation(0.5f), 1e-6f);
        assertEquals(1f, AnimationInterpolators.fastOutSlowInInterpolator.getInterpolation(1f), 1e-3f);
        // Only the direction is checked: fast-out-linear-in is behind linear at the midpoint,
        // linear-out-slow-in ahead of it.
        assertTrue(AnimationInterpolators.fastOutLinearInInterpolator.getInterpolation(0.5f) < 0.5f);
        assertTrue(AnimationInterpolators.linearOutSlowInInterpolator.getInterpolation(0.5f) > 0.5f);
    }

    @Test
    public void longLogsGoOutInPiecesOfAtMost4000Bytes() {
        // Exactly 4000 characters stay one piece; 4001 split into 4000 and 1.
        Logger.logChunked("short", "a".repeat(4000));
        assertEquals(List.of(4000), pieceSizes("short"));

        Logger.logChunked("long", "a".repeat(4001));
        assertEquals(List.of(4000, 1), pieceSizes("long"));

        // 3000 a's, a newline and 2000 b's make 5001 characters; the cut is made at the newline,
        // which is dropped, not at 4000.
        String lines = "a".repeat(3000) + "\n" + "b".repeat(2000);
        Logger.logChunked("lines", lines);
        assertEquals(List.of("a".repeat(3000), "b".repeat(2000)), pieces("lines"));
    }

    @Test
    public void themeOverlayWrapsOnlyWhenSetAndNotTwice() {
        Context context = new ContextThemeWrapper(app, R.style.AppTheme);
        AttributeSet plain = Robolectric.buildAttributeSet().build();
        // Without the overlay attribute, the same context comes back unwrapped.
        assertSame(context, ThemeOverlayUtils.createThemeOverlayContext(context, plain, 0, 0));

        int overlay = com.google.android.material.R.style.ThemeOverlay_MaterialComponents_Dark;
        AttributeSet withOverlay = Robolectric.buildAttributeSet()
                .addAttribute(com.google.android.material.R.attr.materialThemeOverlay,
                        "@style/ThemeOverlay.MaterialComponents.Dark")
                .build();
        Context wrapped = ThemeOverlayUtils.createThemeOverlayContext(context, withOverlay, 0, 0);
        assertNotSame(context, wrapped);
        assertEquals(overlay, ((ContextThemeWrapper) wrapped).getThemeResId());
        // A context already wrapped with this overlay comes back as is, so overlays do not stack.
        assertSame(wrapped, ThemeOverlayUtils.createThemeOverlayContext(wrapped, withOverlay, 0, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void touchOnALinkClicksAndTintsIt() throws Exception {
        // Without a stored agreement, launch leaves the statement dialog showing; its notice text
        // is a Spannable holding the link.
        offline();
        LauncherActivity launcher = launch();
        TextView notice = AgreementManager.statementDialog.findViewById(R.id.notice_content);
        Spannable text = (Spannable) notice.getText();
        UserAgreementSpan link = text.getSpans(0, text.length(), UserAgreementSpan.class)[0];

        // Offset 1 is off the link, so the touch is not handled.
        assertFalse(touch(notice, MotionEvent.ACTION_DOWN, 1));
        assertTrue(touch(notice, MotionEvent.ACTION_DOWN, text.getSpanStart(link) + 1));
        // While pressed the link is tinted blue; on release the tint changes and StatementActivity
        // is started.
        assertEquals(Color.BLUE, tint(text, link));
        assertTrue(touch(notice, MotionEvent.ACTION_UP, text.getSpanStart(link) + 1));
        assertEquals(Color.parseColor("#437DE2"), tint(text, link));
        assertTrue(next(launcher) instanceof StatementActivity);
    }

    /**
     * Touches the centre of the character at offset: x halfway between its start and the next
     * character's, y mid-line. Both are shifted by the total padding, since layout coordinates
     * start inside it.
     */
    private static boolean touch(TextView view, int action, int offset) {
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = view.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 2;
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        return LinkTouchMethod.instance.onTouchEvent(view, (Spannable) view.getText(), event);
    }

    /** The colour of the last tint put on the link. */
    private static int tint(Spannable text, UserAgreementSpan link) {
        ForegroundColorSpan[] tints = text.getSpans(text.getSpanStart(link), text.getSpanEnd(link), ForegroundColorSpan.class);
        return tints[tints.length - 1].getForegroundColor();
    }

    private static List<String> pieces(String tag) {
        List<String> pieces = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            pieces.add(item.msg);
        }
        return pieces;
    }

    /**
     * Lengths in characters, equal to bytes for these ASCII inputs.
     */
    private static List<Integer> pieceSizes(String tag) {
        List<Integer> sizes = new ArrayList<>();
        for (String piece : pieces(tag)) {
            sizes.add(piece.length());
        }
        return sizes;
    }
}
