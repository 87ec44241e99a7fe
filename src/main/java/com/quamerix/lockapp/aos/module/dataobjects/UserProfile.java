/*
 * Plain holder for a user's first name, last name and email.
 */
package com.quamerix.lockapp.aos.module.dataobjects;

public class UserProfile {
    public String first_name;
    public String last_name;
    public String email;
}
