/*
 * Runs sign-in, token refresh, password reset, logout and profile loading against the cloud API.
 * Each public method creates a typed request and hands the work to the config request executor. It
 * returns the request id at once, and the outcome arrives later through sendQueued or sendError.
 * The inner sync class does the blocking work and keeps a single authenticated user in the
 * credentials cache, reading the stored user, changing its token, roles or details, then calling
 * setUser and save. Login clears the user first, refuses a token whose roles map to no app role,
 * loads profile details and then requests a commissioning package.
 */
package com.brivibex.elstat.controller.controllers;

import android.text.TextUtils;

import com.brivibex.elstat.cache.BasicCache;
import com.brivibex.elstat.cache.CredentialsCache;
import com.brivibex.elstat.controller.BasicController;
import com.brivibex.elstat.controller.BasicDataControllerSync;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.model.AuthenticatedUser;
import com.brivibex.elstat.model.cloud.BearerToken;
import com.brivibex.elstat.model.cloud.UserDetailsResponse;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

public class CredentialsController extends BasicController {
    /**
     * Shared by every runnable below, so all cache reads and writes in this class go through this
     * one instance.
     */
    private CredentialsControllerSync sync = new CredentialsControllerSync();

    // app version sent as app_version to the cloud token calls
    private int getAppVersion() {
        return 999999;
    }

    public CredentialsController(Controller controller) {
        super(controller);
    }

    public CredentialsControllerSync getSync() {
        return sync;
    }

    public int checkAuthenticated() {
        final Requests.IsAuthenticatedRequest request = getController().getRequestManager().createRequest(Requests.IsAuthenticatedRequest.class);
        // Each runnable calls send before the work starts, then reports a result with sendQueued
        // or a RequestError with sendError.
        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                CredentialsController.this.send(request);
                if (!getSync().isLoggedIn() && getSync().getToken() != null) {
                    try {
                        // refreshToken throws RequestError without declaring it
                        if (false) {
                            throw (RequestError) null;
                        }
                        getSync().refreshToken(getSync().getToken());
                    } catch (RequestError e) {
                        // A failed refresh ends the session, so token, roles and details are wiped
                        // and cloud data cleared before the state is reported.
                        getSync().logoutUser();
                    }
                }
                // Read after any refresh or logout, so the reported flag matches what was just
                // written to the cache.
                boolean isAuthenticated = getSync().isLoggedIn();
                // Reports two values: whether a bearer token is now stored, and the cached user,
                // which may be the cleared one.
                CredentialsController.this.sendQueued(request, isAuthenticated, getSync().getUser());
            }
        });
        return request.getRequestId();
    }

    /**
     * A success reports the user with profile details loaded; a refused role or a cloud failure
     * reaches the caller through sendError.
     */
    public int authenticate(final String username, final String password) {
        final Requests.AuthenticateRequest request = getController().getRequestManager().createRequest(Requests.AuthenticateRequest.class);
        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                CredentialsController.this.send(request);
                try {
                    AuthenticatedUser user = getSync().login(username, password);
                    CredentialsController.this.sendQueued(request, user);
                } catch (RequestError error) {
                    CredentialsController.this.sendError(request, error);
                }
            }
        });
        return request.getRequestId();
    }

    public int resetPassword(final String email) {
        final Requests.ResetPasswordRequest request = getController().getRequestManager().createRequest(Requests.ResetPasswordRequest.class);
        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                CredentialsController.this.send(request);
                try {
                    // the password reset call throws RequestError without declaring it
                    if (false) {
                        throw (RequestError) null;
                    }
                    getSync().requestPasswordReset(email);
                    // Reports true only once forgotPassword has returned without throwing.
                    CredentialsController.this.sendQueued(request, true);
                } catch (RequestError error) {
                    CredentialsController.this.sendError(request, error);
                }
            }
        });
        return request.getRequestId();
    }

    public int logout() {
        final Requests.LogoutRequest request = getController().getRequestManager().createRequest(Requests.LogoutRequest.class);
        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                CredentialsController.this.send(request);
                // The reported user keeps its email and other stored fields but has no token,
                // roles or details.
                AuthenticatedUser user = getSync().logoutUser();
                CredentialsController.this.sendQueued(request, user);
            }
        });
        return request.getRequestId();
    }

    // returns cached user details, or loads them from the cloud if not cached
    public int getUserDetails() {
        final Requests.GetUserDetailsRequest request = getController().getRequestManager().createRequest(Requests.GetUserDetailsRequest.class);
        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                CredentialsController.this.send(request);
                try {
                    AuthenticatedUser user = getSync().loadUserDetails();
                    CredentialsController.this.sendQueued(request, user);
                } catch (RequestError error) {
                    CredentialsController.this.sendError(request, error);
                }
            }
        });
        return request.getRequestId();
    }

    public class CredentialsControllerSync extends BasicDataControllerSync {
        @Override
        protected BasicCache createCache(String fileName) {
            // Ignores fileName and returns the cache manager's one credentials cache, which every
            // cast to CredentialsCache in this class relies on.
            return getCredentialsCache(fileName);
        }

        protected CredentialsCache getCredentialsCache(String fileName) {
            return getController().getCacheManager().getCredentialsCache();
        }

        /**
         * Opens the ownership database on the first call. Returns true only while a bearer token
         * is stored.
         */
        public boolean isLoggedIn() {
            getController().getOwnershipController().getSync().initializeDatabase();
            return getUser().getBearerToken() != null;
        }

        public AuthenticatedUser getUser() {
            // getToken and isLoggedIn both read this user, so they always agree on whether a token
            // is stored.
            return ((CredentialsCache) getCache()).getAuthenticatedUser();
        }

        public AuthenticatedUser login(String email, String password) throws RequestError {
            // A null verification code makes loginWithCode take the plain login call.
            return loginWithCode(email, password, null);
        }

        public AuthenticatedUser loginWithCode(String email, String password, String verificationToken) throws RequestError {
            // Wipes and saves the previous session first, so a cloud failure below leaves no
            // earlier token behind.
            clearUser();
            BearerToken newToken = null;
            // TextUtils.isEmpty is true for both null and the empty string, so either one uses
            // login; any other code goes through requestToken.
            if (TextUtils.isEmpty(verificationToken)) {
                newToken = getController().getCloudApiManager().login(email, password, getAppVersion());
            } else {
                newToken = getController().getCloudApiManager().requestToken(email, password, getAppVersion(), verificationToken);
            }

            // Starts from the stored user so fields that clearUser kept survive; only token and
            // email are replaced here.
            AuthenticatedUser user = getController().convert(((CredentialsCache) getCache()).getStoredUser(), new TypeReference<AuthenticatedUser>() {});
            user.setBearerToken(newToken);
            user.setEmail(email);
            assignUserRoles(user);
            // The finally block saves the user on both paths, so a refused login is persisted as
            // logged out before the error propagates.
            try {
                // After clearUser the roles are null, so a token with no roles string, or only
                // unmapped roles, is refused here.
                if (!hasUserRoles(user)) {
                    // Dropping the token makes isLoggedIn false for a refused user.
                    user.setBearerToken(null);
                    user.setUserRoles(null);
                    throw new RequestError(RequestError.RequestErrorType.WRONG_USER_ROLE);
                }
            } finally {
                ((CredentialsCache) getCache()).setUser(user);
                ((CredentialsCache) getCache()).save();
            }
            try {
                return loadUserDetails();
            } finally {
                // Runs whether loadUserDetails returns or throws, but not after a refused role,
                // because that error is thrown before this point.
                getController().getCommissioningController().requestCommissioningPackage(false, false, false);
            }
        }

        private void assignUserRoles(AuthenticatedUser user) {
            // With no token or an empty roles string the user's existing roles are left as they
            // are.
            if (user != null && user.getBearerToken() != null && !TextUtils.isEmpty(user.getBearerToken().getRoles())) {
                String[] cloudRoleNames = getResources().getStringArray(com.brivibex.elstat.live.oem.R.array.user_role_cloud_names);
                String[] enumRoleNames = getResources().getStringArray(com.brivibex.elstat.live.oem.R.array.user_role_enum_mapping);

                Map<String, AuthenticatedUser.UserRole> roleMap = Maps.newHashMap();
                // The two resource arrays are paired by index: cloud name i maps to the UserRole
                // constant named by entry i. Both must keep the same order, and each enum entry
                // must be a constant name, or valueOf throws.
                for (int i = 0; i < cloudRoleNames.length; i++) {
                    roleMap.put(cloudRoleNames[i], AuthenticatedUser.UserRole.valueOf(enumRoleNames[i]));
                }

                // Example: roles "X,Y,Z" where only X and Z are mapped give a set of those two
                // roles. Unknown names are skipped, and the split does no trimming, so " Z" would
                // not match "Z".
                String[] cloudRoles = user.getBearerToken().getRoles().split(",");
                Set<AuthenticatedUser.UserRole> userRoles = Sets.newHashSet();
                for (String role: cloudRoles) {
                    AuthenticatedUser.UserRole userRole = roleMap.get(role);
                    if (userRole != null) {
                        userRoles.add(userRole);
                    }
                }

                // Replaces any roles the user had rather than adding to them.
                user.setUserRoles(userRoles);
            }
        }

        public boolean hasUserRoles(AuthenticatedUser user) {
            // A null set and an empty set both count as having no role.
            return user.getUserRoles() != null && user.getUserRoles().size() > 0;
        }

        /**
         * Synchronized on this sync object like refreshToken and getToken, so reading the stored
         * token and refreshing it run without interleaving with those calls.
         */
        public synchronized BearerToken refreshStoredToken() throws RequestError {
            return refreshToken(getToken());
        }

        @SneakyThrows
        public synchronized BearerToken refreshToken(BearerToken token) {
            BearerToken newToken = null;
            try {
                newToken = getController().getCloudApiManager().refreshToken(token, getAppVersion());
            } catch (RequestError e) {
                throw e;
            }

            // A null reply is handled like a rejected key.
            if (newToken == null) {
                throw new RequestError(RequestError.RequestErrorType.INVALID_AUTH_KEY);
            }

            AuthenticatedUser user = getController().convert(((CredentialsCache) getCache()).getStoredUser(), new TypeReference<AuthenticatedUser>() {});
            user.setBearerToken(newToken);
            // Roles are recomputed from the new token; if its roles string is empty, the stored
            // roles are kept and the email is left unchanged.
            assignUserRoles(user);
            ((CredentialsCache) getCache()).setUser(user);
            ((CredentialsCache) getCache()).save();
            return user.getBearerToken();
        }

        @SneakyThrows
        public void requestPasswordReset(String email) {
            getController().getCloudApiManager().forgotPassword(email);
        }

        public AuthenticatedUser logoutUser() {
            // Cloud data is cleared before the credentials, which are then saved in their cleared
            // form.
            getController().getCloudController().clearData();
            return clearUser();
        }

        private AuthenticatedUser clearUser() {
            // Only token, roles and details are cleared; email and other stored fields stay, and
            // the saved user is returned.
            AuthenticatedUser user = getController().convert(((CredentialsCache) getCache()).getStoredUser(), new TypeReference<AuthenticatedUser>() {});
            user.setBearerToken(null);
            user.setUserRoles(null);
            user.clearUserDetails();
            ((CredentialsCache) getCache()).setUser(user);
            ((CredentialsCache) getCache()).save();
            return user;
        }

        public AuthenticatedUser loadUserDetails() throws RequestError {
            final BearerToken token = getToken();
            AuthenticatedUser user = getController().convert(((CredentialsCache) getCache()).getStoredUser(), new TypeReference<AuthenticatedUser>() {});
            boolean hasDetails;
            // The cache is released in the finally block both on the missing-token error and on
            // the normal path.
            try {
                if (token == null) {
                    throw new RequestError(RequestError.RequestErrorType.INVALID_AUTH_KEY);
                }
                hasDetails = user.hasUserDetails();
            } finally {
                ((CredentialsCache) getCache()).release();
            }

            // Details are fetched only when the stored user has none, so later calls return the
            // cached copy without a network call.
            if (!hasDetails) {
                UserDetailsResponse userDetails = getController().getCloudApiManager().getUserDetails(token);
                // The fetched fields are copied onto a converted user and saved, which is what
                // lets later calls skip the request.
                user = getController().convert(user, new TypeReference<AuthenticatedUser>() {});
                user.setCompany(userDetails.getCompanyName());
                user.setFirstname(userDetails.getFirstName());
                user.setFullName(userDetails.getFullName());
                user.setSurname(userDetails.getLastName());
                user.setPermissions(userDetails.getAppPermissions());
                user.setCustomerId(userDetails.getCustomerId());
                ((CredentialsCache) getCache()).setUser(user);
                ((CredentialsCache) getCache()).save();
            }
            return user;
        }

        public synchronized BearerToken getToken() {
            return getUser().getBearerToken();
        }
    }
}
