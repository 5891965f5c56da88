package com.syvoria.metlifeinfinitycore.common.interfaces;

/**
 * Interface to get an information of dialog click
 */
public interface IDialogListener {
    /**
     * dialogPositive is called for the positive choice, and dialogNegative below for the negative
     * one.
     */
    void dialogPositive();

    void dialogNegative();
}
