package com.RenviMex.Nizcall000.mvoip;

/**
 * Declares no fields or methods.
 */
public class sasass {
}
