/*
 * Holds a token response that Jackson binds from the access_token, refresh_token and roles JSON
 * keys, with plain accessors and no checks.
 */
package com.brivibex.elstat.model.cloud;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

public class BearerToken {
    @JsonProperty("access_token")
    private String accessToken;

    @JsonProperty("refresh_token")
    private String refreshToken;

    /**
     * Kept as one raw string; nothing here splits it into separate roles.
     */
    @JsonProperty("roles")
    private String roles;

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }


    @Override
    public String toString() {
        // Lists both tokens under their JSON names but leaves roles out.
        return MoreObjects.toStringHelper(this)
                .add("access_token", accessToken)
                .add("refresh_token", refreshToken)
                .toString();
    }

}
