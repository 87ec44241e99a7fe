/*
 * Declares an empty class with no fields or methods.
 */
package com.quamerix.lockapp.aos.module.dataobjects;

public class RentalDetails {
}
