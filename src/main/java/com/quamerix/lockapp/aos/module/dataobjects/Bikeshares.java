/*
 * Plain holder for a bikeshare's display name, icon and logo locations, and a user access token.
 */
package com.quamerix.lockapp.aos.module.dataobjects;

public class Bikeshares {
    public String friendlyName;
    public String iconStoragePath;
    public String iconUrl;
    public String logoStoragePath;
    public String logoUrl;
    public String user_access_token;
}
