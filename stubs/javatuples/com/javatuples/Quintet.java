// Stand-in for the com.javatuples Quintet used by the app: written from the app's calls
// (constructor, with, getValue0..), not from the library's source.
package com.javatuples;

public class Quintet<A,B,C,D,E> {
    private final A mValue0;
    private final B mValue1;
    private final C mValue2;
    private final D mValue3;
    private final E mValue4;

    public Quintet(A value0, B value1, C value2, D value3, E value4) {
        mValue0 = value0;
        mValue1 = value1;
        mValue2 = value2;
        mValue3 = value3;
        mValue4 = value4;
    }

    public static <A,B,C,D,E> Quintet<A,B,C,D,E> with(A value0, B value1, C value2, D value3, E value4) {
        return new Quintet<>(value0, value1, value2, value3, value4);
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

    public D getValue3() {
        return mValue3;
    }

    public E getValue4() {
        return mValue4;
    }
}
