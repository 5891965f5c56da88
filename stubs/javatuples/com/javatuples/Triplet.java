// Stand-in for the com.javatuples Triplet used by the app: written from the app's calls
// (constructor, with, getValue0..), not from the library's source.
package com.javatuples;

public class Triplet<A,B,C> {
    private final A mValue0;
    private final B mValue1;
    private final C mValue2;

    public Triplet(A value0, B value1, C value2) {
        mValue0 = value0;
        mValue1 = value1;
        mValue2 = value2;
    }

    public static <A,B,C> Triplet<A,B,C> with(A value0, B value1, C value2) {
        return new Triplet<>(value0, value1, value2);
    }

    public A getValue0() {
        return mValue0;
    }

    public B getValue1() {
        return mValue1;
    }

    public C getValue2() {
        return mValue2;
    }
}
