/*
 * A `Parcelable` tree node for a feedback category. It has a depth, its own and its parent's key,
 * titles and submit values at several levels, problem and list flags, a package name, and child
 * nodes. `writeToParcel` and the `Parcel` constructor must read and write the fields in the same
 * order, with children nested recursively through `CREATOR`.
 */
package com.jalnenor.userfeedback.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FeedbackModule implements Parcelable {
    /**
     * Set by the `int` constructor; the `Parcel` constructor overwrites it.
     */
    public int depth = 0;
    public String key;
    public String keyParent;
    public String title;
    public String submitValue;
    public String titleBase;
    public String submitValueBase;
    public String titleSecond;
    public String submitValueSecond;

    public boolean isProblem;
    /**
     * May be null. `writeTypedList` records a null list, and `createTypedArrayList` then gives
     * null back.
     */
    public ArrayList<FeedbackModule> children;
    public boolean isListProblem;

    public String pkgName;
    public boolean isListApp;

    /**
     * Children are left out, so a deep tree prints on one line.
     */
    @Override
    public String toString() {
        return "FeedbackModule{" +
                "depth=" + depth +
                ", key='" + key + '\'' +
                ", keyParent='" + keyParent + '\'' +
                ", title='" + title + '\'' +
                ", submitValue='" + submitValue + '\'' +
                ", titleBase='" + titleBase + '\'' +
                ", submitValueBase='" + submitValueBase + '\'' +
                ", titleSecond='" + titleSecond + '\'' +
                ", submitValueSecond='" + submitValueSecond + '\'' +
                ", isProblem=" + isProblem +
                ", isListProblem=" + isListProblem +
                ", pkgName='" + pkgName + '\'' +
                ", isListApp=" + isListApp +
                '}';
    }

    public FeedbackModule(int depth) {
        this.depth = depth;
    }

    /**
     * Reads in exactly the order `writeToParcel` writes: key, keyParent, depth, the six strings,
     * then the flags and package. Any change must be made in both places.
     */
    public FeedbackModule(Parcel in) {
        key = in.readString();
        keyParent = in.readString();
        depth = in.readInt();
        title = in.readString();
        submitValue = in.readString();
        titleBase = in.readString();
        submitValueBase = in.readString();
        titleSecond = in.readString();
        submitValueSecond = in.readString();
        // Booleans travel as ints; only 1 reads as true.
        isProblem = in.readInt() == 1;
        // Each child is rebuilt through the same `CREATOR`, so the whole subtree is restored
        // recursively.
        children = in.createTypedArrayList(CREATOR);

        isListProblem = in.readInt() == 1;

        pkgName = in.readString();
        isListApp = in.readInt() == 1;
    }

    /**
     * Android finds the creator by this exact field name when unparceling.
     */
    public static final Creator<FeedbackModule> CREATOR = new Creator<FeedbackModule>() {
        @Override
        public FeedbackModule createFromParcel(Parcel in) {
            return new FeedbackModule(in);
        }

        @Override
        public FeedbackModule[] newArray(int size) {
            return new FeedbackModule[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(key);
        parcel.writeString(keyParent);
        parcel.writeInt(depth);
        parcel.writeString(title);
        parcel.writeString(submitValue);
        parcel.writeString(titleBase);
        parcel.writeString(submitValueBase);
        parcel.writeString(titleSecond);
        parcel.writeString(submitValueSecond);
        parcel.writeInt(isProblem ? 1 : 0);
        // Written between `isProblem` and `isListProblem`, matching where the constructor reads
        // children.
        parcel.writeTypedList(children);

        parcel.writeInt(isListProblem ? 1 : 0);

        parcel.writeString(pkgName);
        parcel.writeInt(isListApp ? 1 : 0);
    }
}
