/*
 * Plain data holder of four string fields, with no behavior.
 */
package com.quamerix.lockapp.aos.module.dataobjects;

public class RegistrationConfirmedNotification {
    public String merchant;
    public String email;
    public String email_verification;
    public String confirmation;
}
