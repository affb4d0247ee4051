/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.RenviMex.Nizcall000.mvoip;

public class sasass {
}
