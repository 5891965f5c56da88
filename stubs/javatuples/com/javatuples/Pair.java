// Stand-in for the com.javatuples Pair used by the app: written from the app's calls
// (constructor, with, getValue0..), not from the library's source.
package com.javatuples;

public class Pair<A,B> {
    private final A mValue0;
    private final B mValue1;

    public Pair(A value0, B value1) {
        mValue0 = value0;
        mValue1 = value1;
    }

    public static <A,B> Pair<A,B> with(A value0, B value1) {
        return new Pair<>(value0, value1);
    }

    public A getValue0() {
        return mValue0;
    }

    public B getValue1() {
        return mValue1;
    }
}
