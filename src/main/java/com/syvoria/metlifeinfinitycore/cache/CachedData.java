/*
 * Wraps server calls behind static methods. Each method builds a request and posts it through the
 * injected ServiceApi. For collections, assets, designates and groups it also stores the returned
 * entity in an id-keyed cache and broadcasts an EntityEventMessage. Reads go through getEntity,
 * which sends the cached last-modified date and keeps the cached value when the server answers
 * 304. initialize must run first, because mServiceApi stays null until then. The cache maps and
 * list holders share mCacheLock, while the link and sharing holders at the end are plain fields
 * outside it. Both sign-in paths and sign-out call clearAllCache.
 */
package com.syvoria.metlifeinfinitycore.cache;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.syvoria.metlifeinfinitycore.background.ServiceApi;
import com.syvoria.metlifeinfinitycore.background.request.AcceptDesignateRequest;
import com.syvoria.metlifeinfinitycore.background.request.AcceptTrustedDesignateRequest;
import com.syvoria.metlifeinfinitycore.background.request.AccountRequestSmsActivate;
import com.syvoria.metlifeinfinitycore.background.request.AccountRequestSmsResend;
import com.syvoria.metlifeinfinitycore.background.request.ActivateAccountRequest;
import com.syvoria.metlifeinfinitycore.background.request.ActivateExternalUserRequest;
import com.syvoria.metlifeinfinitycore.background.request.AssetRequestAdd;
import com.syvoria.metlifeinfinitycore.background.request.AssetRequestAddComplete;
import com.syvoria.metlifeinfinitycore.background.request.AssetRequestAddMultiple;
import com.syvoria.metlifeinfinitycore.background.request.AssetRequestDelete;
import com.syvoria.metlifeinfinitycore.background.request.AssetRequestReplaceFile;
import com.syvoria.metlifeinfinitycore.background.request.AssetRequestUpdate;
import com.syvoria.metlifeinfinitycore.background.request.AssetRequestUploadRestart;
import com.syvoria.metlifeinfinitycore.background.request.AssetRequestView;
import com.syvoria.metlifeinfinitycore.background.request.CollectionRequestAdd;
import com.syvoria.metlifeinfinitycore.background.request.CollectionRequestCopy;
import com.syvoria.metlifeinfinitycore.background.request.CollectionRequestDelete;
import com.syvoria.metlifeinfinitycore.background.request.CollectionRequestGetAll;
import com.syvoria.metlifeinfinitycore.background.request.CollectionRequestGetTemplates;
import com.syvoria.metlifeinfinitycore.background.request.CollectionRequestUpdate;
import com.syvoria.metlifeinfinitycore.background.request.CollectionRequestView;
import com.syvoria.metlifeinfinitycore.background.request.ConfigRequest;
import com.syvoria.metlifeinfinitycore.background.request.DesignateRequestAdd;
import com.syvoria.metlifeinfinitycore.background.request.DesignateRequestDelete;
import com.syvoria.metlifeinfinitycore.background.request.DesignateRequestGetAll;
import com.syvoria.metlifeinfinitycore.background.request.DesignateRequestUpdate;
import com.syvoria.metlifeinfinitycore.background.request.DesignateRequestView;
import com.syvoria.metlifeinfinitycore.background.request.GroupRequestAdd;
import com.syvoria.metlifeinfinitycore.background.request.GroupRequestDelete;
import com.syvoria.metlifeinfinitycore.background.request.GroupRequestGetAll;
import com.syvoria.metlifeinfinitycore.background.request.GroupRequestUpdate;
import com.syvoria.metlifeinfinitycore.background.request.GroupRequestView;
import com.syvoria.metlifeinfinitycore.background.request.LookupRequestCountries;
import com.syvoria.metlifeinfinitycore.background.request.LookupRequestInactivityPeriods;
import com.syvoria.metlifeinfinitycore.background.request.LookupRequestLogoutPeriods;
import com.syvoria.metlifeinfinitycore.background.request.LookupRequestRegions;
import com.syvoria.metlifeinfinitycore.background.request.LookupRequestScheduledRemiders;
import com.syvoria.metlifeinfinitycore.background.request.LookupRequestTags;
import com.syvoria.metlifeinfinitycore.background.request.ResetPasswordRequest;
import com.syvoria.metlifeinfinitycore.background.request.SharedCollectionRequestView;
import com.syvoria.metlifeinfinitycore.background.request.UserDeleteData;
import com.syvoria.metlifeinfinitycore.background.request.UserDetailsRequestGet;
import com.syvoria.metlifeinfinitycore.background.request.UserRequestChangeBirthDate;
import com.syvoria.metlifeinfinitycore.background.request.UserRequestChangeEmail;
import com.syvoria.metlifeinfinitycore.background.request.UserRequestChangePassword;
import com.syvoria.metlifeinfinitycore.background.request.UserRequestChangePhone;
import com.syvoria.metlifeinfinitycore.background.request.UserRequestExternalSignIn;
import com.syvoria.metlifeinfinitycore.background.request.UserRequestForgotPassword;
import com.syvoria.metlifeinfinitycore.background.request.UserRequestLinkLogin;
import com.syvoria.metlifeinfinitycore.background.request.UserRequestSendContactEmail;
import com.syvoria.metlifeinfinitycore.background.request.UserRequestSendReportMisuse;
import com.syvoria.metlifeinfinitycore.background.request.UserRequestSignUp;
import com.syvoria.metlifeinfinitycore.background.request.UserRequestSignin;
import com.syvoria.metlifeinfinitycore.background.request.UserRequestSignout;
import com.syvoria.metlifeinfinitycore.background.request.UserRequestUnlinkLogin;
import com.syvoria.metlifeinfinitycore.background.request.UserRequestUpdateDetails;
import com.syvoria.metlifeinfinitycore.background.request.UserSettingsRequestGet;
import com.syvoria.metlifeinfinitycore.background.request.UserSettingsRequestUpdate;
import com.syvoria.metlifeinfinitycore.background.response.AcceptDesignateResponse;
import com.syvoria.metlifeinfinitycore.background.response.AcceptTrustedDesignateResponse;
import com.syvoria.metlifeinfinitycore.background.response.ActivateAccountResponse;
import com.syvoria.metlifeinfinitycore.background.response.ActivateExternalUserResponse;
import com.syvoria.metlifeinfinitycore.background.response.ApiResponseBase;
import com.syvoria.metlifeinfinitycore.background.response.ApiResponseDeserializer;
import com.syvoria.metlifeinfinitycore.background.response.AssetResponseAdd;
import com.syvoria.metlifeinfinitycore.background.response.AssetResponseAddComplete;
import com.syvoria.metlifeinfinitycore.background.response.AssetResponseAddData;
import com.syvoria.metlifeinfinitycore.background.response.AssetResponseAddMultiple;
import com.syvoria.metlifeinfinitycore.background.response.AssetResponseDelete;
import com.syvoria.metlifeinfinitycore.background.response.AssetResponseReplaceFile;
import com.syvoria.metlifeinfinitycore.background.response.AssetResponseUpdate;
import com.syvoria.metlifeinfinitycore.background.response.AssetResponseUploadRestart;
import com.syvoria.metlifeinfinitycore.background.response.AssetResponseView;
import com.syvoria.metlifeinfinitycore.background.response.CollectionResponseAdd;
import com.syvoria.metlifeinfinitycore.background.response.CollectionResponseCopy;
import com.syvoria.metlifeinfinitycore.background.response.CollectionResponseDelete;
import com.syvoria.metlifeinfinitycore.background.response.CollectionResponseGetAll;
import com.syvoria.metlifeinfinitycore.background.response.CollectionResponseGetTemplates;
import com.syvoria.metlifeinfinitycore.background.response.CollectionResponseUpdate;
import com.syvoria.metlifeinfinitycore.background.response.CollectionResponseView;
import com.syvoria.metlifeinfinitycore.background.response.ConfigResponse;
import com.syvoria.metlifeinfinitycore.background.response.DesignateResponseAdd;
import com.syvoria.metlifeinfinitycore.background.response.DesignateResponseDelete;
import com.syvoria.metlifeinfinitycore.background.response.DesignateResponseGetAll;
import com.syvoria.metlifeinfinitycore.background.response.DesignateResponseUpdate;
import com.syvoria.metlifeinfinitycore.background.response.DesignateResponseView;
import com.syvoria.metlifeinfinitycore.background.response.GroupResponseAdd;
import com.syvoria.metlifeinfinitycore.background.response.GroupResponseDelete;
import com.syvoria.metlifeinfinitycore.background.response.GroupResponseGetAll;
import com.syvoria.metlifeinfinitycore.background.response.GroupResponseUpdate;
import com.syvoria.metlifeinfinitycore.background.response.GroupResponseView;
import com.syvoria.metlifeinfinitycore.background.response.LookupResponseData;
import com.syvoria.metlifeinfinitycore.background.response.LookupResponseItem;
import com.syvoria.metlifeinfinitycore.background.response.LookupResponseWithDefaultData;
import com.syvoria.metlifeinfinitycore.background.response.LookupResponseWithDefaultItem;
import com.syvoria.metlifeinfinitycore.background.response.ResetPasswordResponse;
import com.syvoria.metlifeinfinitycore.background.response.UserResponseChangeBirthDate;
import com.syvoria.metlifeinfinitycore.background.response.UserResponseChangeEmail;
import com.syvoria.metlifeinfinitycore.background.response.UserResponseChangePassword;
import com.syvoria.metlifeinfinitycore.background.response.UserResponseChangePhone;
import com.syvoria.metlifeinfinitycore.background.response.UserResponseDeleteData;
import com.syvoria.metlifeinfinitycore.background.response.UserResponseDetails;
import com.syvoria.metlifeinfinitycore.background.response.UserResponseDetailsData;
import com.syvoria.metlifeinfinitycore.background.response.UserResponseSignUp;
import com.syvoria.metlifeinfinitycore.background.response.UserResponseSignout;
import com.syvoria.metlifeinfinitycore.background.response.UserSettingsResponseGet;
import com.syvoria.metlifeinfinitycore.background.response.UserSettingsResponseGetData;
import com.syvoria.metlifeinfinitycore.background.response.UserSettingsResponseUpdate;
import com.syvoria.metlifeinfinitycore.background.response.UserSignInResponseData;
import com.syvoria.metlifeinfinitycore.broadcasts.EOperation;
import com.syvoria.metlifeinfinitycore.broadcasts.EntityBroadcaster;
import com.syvoria.metlifeinfinitycore.broadcasts.EntityEventMessage;
import com.syvoria.metlifeinfinitycore.cache.common.CachedItem;
import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;
import com.syvoria.metlifeinfinitycore.common.Asset;
import com.syvoria.metlifeinfinitycore.common.Collection;
import com.syvoria.metlifeinfinitycore.common.CollectionBrief;
import com.syvoria.metlifeinfinitycore.common.Designate;
import com.syvoria.metlifeinfinitycore.common.DesignateBrief;
import com.syvoria.metlifeinfinitycore.common.Group;
import com.syvoria.metlifeinfinitycore.common.Settings;
import com.syvoria.metlifeinfinitycore.common.UserCredentials;
import com.syvoria.metlifeinfinitycore.common.interfaces.IActivityTimer;
import com.syvoria.metlifeinfinitycore.common.interfaces.IEntity;
import com.syvoria.metlifeinfinitycore.enums.AssetType;
import org.javatuples.Pair;
import org.apache.http.HttpStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import roboguice.RoboGuice;

/**
 * Every member is static, so the caches and link holders are shared by all callers in the process.
 * Because the class is final, it cannot be subclassed.
 */
public final class CachedData {
    /**
     * Holds one link until getCachedEmailLinkData hands it out and resets it to null. A second
     * cacheEmailLinkData call before that replaces the first link.
     */
    private static EmailLinkData mCachedEmailLinkData;
    private static boolean isAlertCached;
    /**
     * Guards initialize so that only the first call resolves ServiceApi. Later calls, even with a
     * different Context, keep that first instance.
     */
    private static boolean mInitialized;
    /**
     * Separate slot for a link to be handled after sign-in. getCachedAfterLoginEmailLinkData reads
     * it and clears it.
     */
    private static EmailLinkData mCachedAfterLoginEmailLinkData;
    /**
     * Slot for a manually triggered link, read once in the same way as the other link slots.
     */
    private static EmailLinkData mCachedManuallyTriggeredEmailLinkData;
    /**
     * Sharing payload kept until cleanSharingContent runs. Unlike the link slots, reading it does
     * not clear it.
     */
    private static SharingContentLinkData mSharingContent;
    /* Ensure that each cache is synced on an inner synchronization lock */
    /**
     * Lock for all operations used in cache.
     **/
    private static final Object mCacheLock = new Object();
    /**
     * Hashmap to store details of complete collections.
     */
    private static Map<Long, CachedItem<Collection>> mCollectionsCache = new HashMap<>();
    /**
     * Hashmap to store details of complete assets.
     */
    private static Map<Long, CachedItem<Asset>> mAssetsCache = new HashMap<>();
    /**
     * Hashmap to store details of complete designates.
     */
    private static Map<Long, CachedItem<Designate>> mDesignatesCache = new HashMap<>();
    /**
     * Hashmap to store details of complete groups.
     */
    private static Map<Long, CachedItem<Group>> mGroupsCache = new HashMap<>();
    /**
     * List to store details of all collections.
     */
    private static CachedItem<ArrayList<CollectionBrief>> mAllCollectionsBriefCache = new CachedItem<>(new ArrayList<CollectionBrief>(), null);
    /**
     * List to store details of all template collections.
     */
    private static CachedItem<ArrayList<CollectionBrief>> mTemplateCollectionsBriefCache = new CachedItem<>(new ArrayList<CollectionBrief>(), null);
    /**
     * List to store details of all designates.
     */
    private static CachedItem<ArrayList<DesignateBrief>> mAllDesignatesBriefCache = new CachedItem<>(new ArrayList<DesignateBrief>(), null);
    /**
     * List to store details of all groups.
     */
    private static CachedItem<ArrayList<Group>> mAllGroupsCache = new CachedItem<>(new ArrayList<Group>(), null);

    /**
     * ServiceAPI instance.
     */
    private static ServiceApi mServiceApi;


    /**
     * Resolves ServiceApi from the RoboGuice injector for the given Context. Until this runs,
     * mServiceApi is null, and every server-backed method here throws NullPointerException at its
     * first executePost.
     */
    public static void initialize(Context context) {
        if (!mInitialized) {
            mInitialized = true;
            mServiceApi = RoboGuice.getInjector(context).getInstance(ServiceApi.class);
        }
    }

    /**
     * Remove all data from cache.
     */
    public static void clearAllCache() {
        // This holds the same lock as the readers, so a clear cannot interleave with getEntity,
        // which keeps the lock for its whole network round trip.
        synchronized (mCacheLock) {
            mCollectionsCache.clear();
            mAssetsCache.clear();
            mDesignatesCache.clear();
            mGroupsCache.clear();
            // The list holders are replaced rather than emptied. The new holders carry a null
            // last-modified date, so the next list read passes null to setIfModifiedSince and
            // stores whatever the server returns. mTemplateCollectionsBriefCache is not reset here
            // and keeps its contents and date.
            mAllGroupsCache = new CachedItem<>(new ArrayList<Group>(), null);
            mAllCollectionsBriefCache = new CachedItem<>(new ArrayList<CollectionBrief>(), null);
            mAllDesignatesBriefCache = new CachedItem<>(new ArrayList<DesignateBrief>(), null);
        }
    }

    /**
     * Signs in with email and password, marks the app logged in with the returned user id, then
     * loads server settings to set the inactivity timer. A failure in any step propagates and
     * skips every step after it, including the final cache clear.
     */
    public static void loginUser(UserCredentials userCredentials, IActivityTimer activityTimer) throws Exception {
        /* build sign-in request */
        UserRequestSignin signinRequest = new UserRequestSignin();
        // Only the email and password are copied from the credentials object into the request.
        signinRequest.email = userCredentials.getEmail();
        signinRequest.password = userCredentials.getPassword();

        /* Call sign-in API*/
        UserSignInResponseData signInUserResponse = mServiceApi.executePost(signinRequest, new TypeReference<UserSignInResponseData>() { });

        /* set app to be in logged-in state */
        Settings.userLoggedIn(signInUserResponse.getData().Id);

        /* set user's settings */
        UserSettingsResponseGetData userSpecificServerSettings = getUserSettings();

        /* set time for logout */
        activityTimer.setDelay(userSpecificServerSettings.LogoutPeriodValue * 60 * 1000);
        // The delay is LogoutPeriodValue times 60 times 1000, so a value of 5 gives 300000, which
        // matches minutes turned into milliseconds. The timer is enabled only after its delay is
        // set.
        activityTimer.setEnabled(true);

        /* clear all previous data in cache*/
        clearAllCache();
    }

    /**
     * Same sequence as loginUser, except that the server signs the user in with a Facebook access
     * token instead of email and password.
     */
    public static void loginExternalUser(String facebookAccessToken, IActivityTimer activityTimer) throws Exception {
        /* build sign-in request */
        UserRequestExternalSignIn requestNew = new UserRequestExternalSignIn();
        requestNew.facebookAccessToken = facebookAccessToken;

        /* Call sign-in API*/
        UserSignInResponseData signInUserResponse = mServiceApi.executePost(requestNew, new TypeReference<UserSignInResponseData>() { });

        /* set app to be in logged-in state */
        Settings.userLoggedIn(signInUserResponse.getData().Id);

        /* set user's settings */
        UserSettingsResponseGetData userSpecificServerSettings = getUserSettings();

        /* set time for logout */
        activityTimer.setDelay(userSpecificServerSettings.LogoutPeriodValue * 60 * 1000);
        // The timer enabling and the cache clear that follows mirror loginUser, so both sign-in
        // paths end in the same local state.
        activityTimer.setEnabled(true);

        /* clear all previous data in cache*/
        clearAllCache();
    }

    /**
     * Links the signed-in account to a Facebook login. The response is typed only as
     * ApiResponseBase and discarded, so the method either returns normally or propagates whatever
     * executePost throws.
     */
    public static void linkUserToFacebook(String facebookToken) throws Exception {
        UserRequestLinkLogin requestLinkLogin = new UserRequestLinkLogin();
        requestLinkLogin.facebookAccessToken = facebookToken;
        mServiceApi.executePost(requestLinkLogin, new TypeReference<ApiResponseBase>() { });
    }

    /**
     * Reverse of linkUserToFacebook. The request carries the account password rather than a token,
     * and the response is discarded in the same way.
     */
    public static void unlinkUserFromFacebook(String password) throws Exception {
        UserRequestUnlinkLogin requestUnlinkLogin = new UserRequestUnlinkLogin();
        requestUnlinkLogin.password = password;
        mServiceApi.executePost(requestUnlinkLogin, new TypeReference<ApiResponseBase>() { });
    }

    /**
     * Copies every argument into a sign-up request field by field and returns the server's
     * UserResponseSignUp unchanged. Nothing is cached, and the logged-in state in Settings is not
     * touched here.
     */
    public static UserResponseSignUp registerUser(long id, String email, String password, String firstName, String lastName, boolean allowContact, String phone, int countryId, int regionId, String birthDate, String facebookAccessToken) throws Exception {
        /* build sign-up request */
        UserRequestSignUp registerRequest = new UserRequestSignUp();
        registerRequest.id = id;
        registerRequest.email = email;
        registerRequest.password = password;
        registerRequest.firstName = firstName;
        registerRequest.lastName = lastName;
        registerRequest.allowContact = allowContact;
        registerRequest.phone = phone;
        registerRequest.countryId = countryId;
        registerRequest.regionId = regionId;
        registerRequest.birthDate = birthDate;
        registerRequest.facebookAccessToken = facebookAccessToken;

        return mServiceApi.executePost(registerRequest, new TypeReference<UserResponseSignUp>() { });
    }

    /**
     * Posts the caller's prebuilt details request as it is. No user entry exists in the caches, so
     * nothing local is refreshed afterwards.
     */
    public static void updateUser(UserRequestUpdateDetails userDetails) throws Exception {
        mServiceApi.executePost(userDetails, new TypeReference<ApiResponseBase>() { });
    }

    /**
     * Submits the SMS activation token. The typed result is discarded, so success is signalled
     * only by not throwing.
     */
    public static void activateAccount(String token) throws Exception {
        AccountRequestSmsActivate accountRequestSmsActivate = new AccountRequestSmsActivate();
        accountRequestSmsActivate.token = token;
        mServiceApi.executePost(accountRequestSmsActivate, new TypeReference<ApiResponseBase>() { });
    }

    /**
     * Asks the server to send the activation SMS again for the given id, with the same
     * discard-and-propagate behaviour as activateAccount.
     */
    public static void activateAccountRetry(String id) throws Exception {
        AccountRequestSmsResend accountRequestSmsResend = new AccountRequestSmsResend();
        accountRequestSmsResend.id = id;
        mServiceApi.executePost(accountRequestSmsResend, new TypeReference<ApiResponseBase>() { });
    }

    /**
     * Signs out on the server first. Only if that call returns are the cache cleared and Settings
     * switched to logged out, so a failing sign-out leaves both the cache and the logged-in state
     * as they were.
     */
    public static void logoutUser() throws Exception {

        // The sign-out request is posted with no fields set here.
        UserRequestSignout request = new UserRequestSignout();
        /* Call logout API*/
        mServiceApi.executePost(request, new TypeReference<UserResponseSignout>() { });

        /* release all cached data */
        clearAllCache();

        /* set app to be in logged-out state */
        Settings.userLoggedIn(null);
    }

    /**
     * Asks the server to delete the user's data. Unlike logoutUser, it neither clears the cache
     * nor changes the logged-in state.
     */
    public static void deleteUserData() throws Exception {
        UserDeleteData request = new UserDeleteData();
        /* Call delete API*/
        mServiceApi.executePost(request, new TypeReference<UserResponseDeleteData>() { });

    }

    /**
     * Sends the old and the new password together. The response is discarded, so success shows
     * only as a normal return.
     */
    public static void changePassword(String oldPassword, String newPassword) throws Exception {
        UserRequestChangePassword requestChangePass = new UserRequestChangePassword();
        requestChangePass.newPassword = newPassword;
        requestChangePass.oldPassword = oldPassword;
        mServiceApi.executePost(requestChangePass, new TypeReference<UserResponseChangePassword>() { });
    }

    /**
     * Sends the new email address alone. Local caches and Settings are not updated.
     */
    public static void changeEmail(String newEmail) throws Exception {
        UserRequestChangeEmail requestChangeEmail = new UserRequestChangeEmail();
        requestChangeEmail.newEmail = newEmail;
        mServiceApi.executePost(requestChangeEmail, new TypeReference<UserResponseChangeEmail>() { });
    }

    /**
     * Sends the new phone number with the same pattern as changeEmail.
     */
    public static void changePhone(String newPhone) throws Exception {
        UserRequestChangePhone requestChangePhone = new UserRequestChangePhone();
        requestChangePhone.phone = newPhone;
        mServiceApi.executePost(requestChangePhone, new TypeReference<UserResponseChangePhone>() { });
    }

    /**
     * The birth date travels as the caller's string, unparsed, in the request's birthdate field.
     */
    public static void changeBirthDate(String birthDate) throws Exception {
        UserRequestChangeBirthDate requestChangeBirthDate = new UserRequestChangeBirthDate();
        requestChangeBirthDate.birthdate = birthDate;
        mServiceApi.executePost(requestChangeBirthDate, new TypeReference<UserResponseChangeBirthDate>() { });
    }

    /**
     * Fetched from the server on every call, because user details are never cached here. The Data
     * field of the response is returned directly.
     */
    public static UserResponseDetailsData getUserDetails() throws Exception {
        UserDetailsRequestGet requestUserDetailsGet = new UserDetailsRequestGet();
        UserResponseDetails responseUserDetails = mServiceApi.executePost(requestUserDetailsGet, new TypeReference<UserResponseDetails>() { });

        return responseUserDetails.Data;
    }

    /**
     * UserRequestSendReportMisuse is assignable to UserRequestSendContactEmail, so both kinds of
     * message share the subject and message fields and the same post. Only the request class
     * differs.
     */
    public static void sendEmail(String subject, String message, boolean isReportMisuseMsg) throws Exception {
        UserRequestSendContactEmail userRequestSendContactEmail;
        if (isReportMisuseMsg) {
            userRequestSendContactEmail = new UserRequestSendReportMisuse();
        } else {
            userRequestSendContactEmail = new UserRequestSendContactEmail();
        }

        userRequestSendContactEmail.subject = subject;
        userRequestSendContactEmail.message = message;

        mServiceApi.executePost(userRequestSendContactEmail, new TypeReference<ApiResponseBase>() { });
    }

    /**
     * Passes the whole query through unchanged, unlike the methods below, which cut a token out of
     * it.
     */
    public static ActivateAccountResponse activateAccountPost(String query) throws Exception {

        ActivateAccountRequest request = new ActivateAccountRequest();
        request.query = query;
        return mServiceApi.executePost(request, new TypeReference<ActivateAccountResponse>() { });
    }

    /**
     * Activates an account created through external sign-in by sending the extracted token
     * together with the temporary and the new password.
     */
    public static ActivateExternalUserResponse activateExternalUserAccount(String query, String temporaryPassword, String password) throws Exception {

        ActivateExternalUserRequest request = new ActivateExternalUserRequest();
        // split("=")[1] takes the text between the first and second '=' signs. For example,
        // "token=abc" gives "abc" and "a=b&c=d" gives "b&c". A query without '=' throws
        // ArrayIndexOutOfBoundsException.
        request.token = query.split("=")[1];
        request.temporaryPassword = temporaryPassword;
        request.password = password;

        return mServiceApi.executePost(request,
                new TypeReference<ActivateExternalUserResponse>() { });
    }

    /**
     * Uses the same token extraction as activateExternalUserAccount and returns the server
     * response to the caller without caching it.
     */
    public static AcceptDesignateResponse acceptDesignate(String query) throws Exception {

        AcceptDesignateRequest request = new AcceptDesignateRequest();
        request.token = query.split("=")[1];
        return mServiceApi.executePost(request, new TypeReference<AcceptDesignateResponse>() { });
    }

    /**
     * Same token extraction and return as acceptDesignate, but sends the trusted-designate request
     * type.
     */
    public static AcceptTrustedDesignateResponse acceptTrustedDesignate(String query) throws Exception {

        AcceptTrustedDesignateRequest request = new AcceptTrustedDesignateRequest();
        request.token = query.split("=")[1];
        return mServiceApi.executePost(request, new TypeReference<AcceptTrustedDesignateResponse>() { });
    }

    /**
     * Resets the password using the extracted token and the new password. The typed response is
     * returned to the caller.
     */
    public static ResetPasswordResponse resetPassword(String query, String newPassword) throws Exception {
        ResetPasswordRequest request = new ResetPasswordRequest();
        request.token = query.split("=")[1];
        request.newPassword = newPassword;
        return mServiceApi.executePost(request, new TypeReference<ResetPasswordResponse>() { });
    }

    /**
     * Starts the forgot-password flow for the given email. The response is discarded.
     */
    public static void sendForgotPassword(String email) throws Exception {
        UserRequestForgotPassword userRequest = new UserRequestForgotPassword();
        userRequest.email = email;

        mServiceApi.executePost(userRequest, new TypeReference<ApiResponseBase>() { });
    }

    /**
     * Fetches the configuration on every call. It goes through no cache.
     */
    public static ConfigResponse getConfig() throws Exception {

        ConfigRequest request = new ConfigRequest();
        return mServiceApi.executePost(request, new TypeReference<ConfigResponse>() { });
    }

    /**
     * Returns the cached brief list when the server reports no change. The anonymous TypeReference
     * subclass keeps the generic response type available at runtime for Jackson deserialization.
     */
    public static ArrayList<CollectionBrief> getAllCollections() throws Exception {
        return getEntity(mAllCollectionsBriefCache, new CollectionRequestGetAll(), new TypeReference<CollectionResponseGetAll>() { });
    }

    /**
     * Uses its own holder, separate from mAllCollectionsBriefCache, so the template list and the
     * user's collection list keep separate last-modified dates.
     */
    public static ArrayList<CollectionBrief> getTemplateCollections() throws Exception {
        return getEntity(mTemplateCollectionsBriefCache, new CollectionRequestGetTemplates(), new TypeReference<CollectionResponseGetTemplates>() { });
    }

    /**
     * Reads one collection through getEntityById, which keeps one holder per id and revalidates it
     * with the stored date.
     */
    public static Collection getCollectionById(long id) throws Exception {
        return getEntityById(id, mCollectionsCache, new CollectionRequestView(id), new TypeReference<CollectionResponseView>() { });
    }


    /**
     * Shared collections are stored in mCollectionsCache under their id like owned ones. A later
     * getCollectionById for the same id therefore reuses this entry and its date.
     */
    public static Collection getSharedCollectionById(long id) throws Exception {
        return getEntityById(id, mCollectionsCache, new SharedCollectionRequestView(id), new TypeReference<CollectionResponseView>() { });
    }

    /**
     * Builds a new Collection from the response data rather than reusing the argument, so the
     * cached copy reflects what the server stored. It is then cached and announced as ADD under
     * the server-assigned id.
     */
    public static Collection addNewCollection(Collection collection) throws Exception {
        CollectionRequestAdd request = new CollectionRequestAdd(collection);
        CollectionResponseAdd response = mServiceApi.executePost(request, new TypeReference<CollectionResponseAdd>() { });

        Collection retCollection = new Collection(response.getData());
        addOrUpdateEntity(mCollectionsCache, new CachedItem<>(retCollection, response.getLastModifiedSince()));
        // The broadcast follows the cache write on the same thread, so a listener that reads the
        // cache finds the new entry.
        EntityBroadcaster.send(new EntityEventMessage(EEntityType.COLLECTION, EOperation.ADD, new Long[]{response.getData().Id}));
        return retCollection;
    }

    /**
     * Caches the server's version of the collection and broadcasts UPDATE. The event id comes from
     * the argument, while the cache key is the id of the entity built from the response.
     */
    public static Collection updateCollection(Collection collection) throws Exception {
        CollectionRequestUpdate request = new CollectionRequestUpdate(collection);
        CollectionResponseUpdate response = mServiceApi.executePost(request, new TypeReference<CollectionResponseUpdate>() { });

        Collection retCollection = new Collection(response.getData());
        addOrUpdateEntity(mCollectionsCache, new CachedItem<>(retCollection, response.getLastModifiedSince()));
        EntityBroadcaster.send(new EntityEventMessage(EEntityType.COLLECTION, EOperation.UPDATE, new Long[]{collection.getId()}));
        return retCollection;
    }

    /**
     * The server delete comes first. If it throws, the cache entry stays and no REMOVE event is
     * sent. The brief list is not edited and changes only when getAllCollections next receives
     * fresh data.
     */
    public static void deleteCollection(long id) throws Exception {
        CollectionRequestDelete request = new CollectionRequestDelete(id);
        mServiceApi.executePost(request, new TypeReference<CollectionResponseDelete>() { });

        deleteEntity(mCollectionsCache, id);

        EntityBroadcaster.send(new EntityEventMessage(EEntityType.COLLECTION, EOperation.REMOVE, new Long[]{id}));
    }

    /**
     * Posts a copy request, caches the new collection under the id the server gives the copy, and
     * announces it as ADD.
     */
    public static Collection copyCollection(long id) throws Exception {
        CollectionRequestCopy request = new CollectionRequestCopy(id);
        CollectionResponseCopy response = mServiceApi.executePost(request, new TypeReference<CollectionResponseCopy>() { });

        Collection retCollection = new Collection(response.getData());
        addOrUpdateEntity(mCollectionsCache, new CachedItem<>(retCollection, response.getLastModifiedSince()));
        EntityBroadcaster.send(new EntityEventMessage(EEntityType.COLLECTION, EOperation.ADD, new Long[]{response.getData().Id}));
        return retCollection;
    }

    /**
     * The body matches copyCollection line for line, including the use of CollectionRequestCopy,
     * so copying a template sends the same request as copying a user collection.
     */
    public static Collection copyTemplateCollection(long id) throws Exception {
        CollectionRequestCopy request = new CollectionRequestCopy(id);
        CollectionResponseCopy response = mServiceApi.executePost(request, new TypeReference<CollectionResponseCopy>() { });

        Collection retCollection = new Collection(response.getData());
        addOrUpdateEntity(mCollectionsCache, new CachedItem<>(retCollection, response.getLastModifiedSince()));
        EntityBroadcaster.send(new EntityEventMessage(EEntityType.COLLECTION, EOperation.ADD, new Long[]{response.getData().Id}));
        return retCollection;
    }

    /**
     * Reads one asset through the per-id cache with the same revalidation as collections.
     */
    public static Asset getAssetById(long id) throws Exception {
        return getEntityById(id, mAssetsCache, new AssetRequestView(id), new TypeReference<AssetResponseView>() { });
    }

    /**
     * The new Asset is built from response data, so the local file path is copied over from the
     * argument before caching. The cached entry therefore keeps that path.
     */
    public static Asset addNewAsset(Asset asset) throws Exception {
        AssetRequestAdd request = new AssetRequestAdd(asset);

        AssetResponseAdd response = mServiceApi.executePost(request, new TypeReference<AssetResponseAdd>() { });
        Asset newAsset = new Asset(response.getData());
        newAsset.setFilePath(asset.getFilePath());

        addOrUpdateEntity(mAssetsCache, new CachedItem<>(newAsset, response.getLastModifiedSince()));
        EntityBroadcaster.send(new EntityEventMessage(EEntityType.ASSET, EOperation.ADD, new Long[]{response.getData().Id}));

        return newAsset;
    }

    /**
     * Posts all the assets in one request. It then walks the returned data in order, caching each
     * entry and collecting its id for a single ADD broadcast.
     */
    public static ArrayList<Asset> addNewAssets(ArrayList<Asset> assets) throws Exception {
        AssetRequestAddMultiple request = new AssetRequestAddMultiple(assets);
        AssetResponseAddMultiple response = mServiceApi.executePost(request, new TypeReference<AssetResponseAddMultiple>() { });

        ArrayList<Asset> newAssets = new ArrayList<>();

        // The id array is sized from the response, not from the input, so its length matches what
        // the server returned. An empty response yields an empty array and an event with no ids.
        Long[] newAssetIds = new Long[response.getData().size()];
        int counter = 0;
        for (AssetResponseAddData data : response.getData()) {
            Asset newAsset = new Asset(data);
            // Every entry is cached with the single last-modified value of the whole response.
            addOrUpdateEntity(mAssetsCache, new CachedItem<>(newAsset, response.getLastModifiedSince()));
            // The returned list holds a second Asset built from the same data, a different object
            // from the one cached, and no file path is set on either.
            newAssets.add(new Asset(data));
            newAssetIds[counter++] = data.Id;
        }

        EntityBroadcaster.send(new EntityEventMessage(EEntityType.ASSET, EOperation.ADD, newAssetIds));

        return newAssets;
    }

    /**
     * Replaces the file of an existing asset. The rebuilt Asset gets the caller's file path back
     * before it overwrites the cache entry, and UPDATE is broadcast with the argument's id.
     */
    public static Asset updateImageAsset(Asset asset) throws Exception {
        AssetRequestReplaceFile replaceFileRequest = new AssetRequestReplaceFile(asset);
        AssetResponseReplaceFile response = mServiceApi.executePost(replaceFileRequest, new TypeReference<AssetResponseReplaceFile>() { });

        Asset newAsset = new Asset(response.getData());
        newAsset.setFilePath(asset.getFilePath());

        addOrUpdateEntity(mAssetsCache, new CachedItem<>(newAsset, response.getLastModifiedSince()));
        EntityBroadcaster.send(new EntityEventMessage(EEntityType.ASSET, EOperation.UPDATE, new Long[]{asset.getId()}));

        return newAsset;
    }

    /**
     * Same caching and broadcast steps as updateImageAsset, but posts an AssetRequestUpdate built
     * from the asset instead of a file replacement.
     */
    public static Asset updateAsset(Asset asset) throws Exception {
        AssetRequestUpdate request = new AssetRequestUpdate(asset);
        AssetResponseUpdate response = mServiceApi.executePost(request, new TypeReference<AssetResponseUpdate>() { });

        Asset newAsset = new Asset(response.getData());
        newAsset.setFilePath(asset.getFilePath());

        addOrUpdateEntity(mAssetsCache, new CachedItem<>(newAsset, response.getLastModifiedSince()));

        EntityBroadcaster.send(new EntityEventMessage(EEntityType.ASSET, EOperation.UPDATE, new Long[]{asset.getId()}));

        return newAsset;
    }

    /**
     * The force flag is passed to the request unchanged. Cache removal and the REMOVE event follow
     * only a post that did not throw.
     */
    public static void deleteAssetFromSystem(long assetId, boolean force) throws Exception {
        AssetRequestDelete request = new AssetRequestDelete(assetId, force);
        mServiceApi.executePost(request, new TypeReference<AssetResponseDelete>() { });

        deleteEntity(mAssetsCache, assetId);

        EntityBroadcaster.send(new EntityEventMessage(EEntityType.ASSET, EOperation.REMOVE, new Long[]{assetId}));
    }

    /**
     * getCollectionById returns the object stored in the cache, so removeAsset edits the cached
     * entry before the server has accepted the change.
     */
    public static void removeAssetFromCollection(long assetId, long collectionId) throws Exception {

        Collection coll = getCollectionById(collectionId);

        coll.removeAsset(assetId);

        /* Update collection */
        try {
            // On success, updateCollection already broadcasts a COLLECTION UPDATE, so listeners
            // receive that event first and then the ASSET event below.
            updateCollection(coll);
        } catch (Exception e) {
            // Drop the locally changed entry so the next lookup fetches the server copy.
            deleteEntity(mCollectionsCache, collectionId);
            throw e;
        }

        // The event names only the asset id, not the collection the asset left.
        EntityBroadcaster.send(new EntityEventMessage(EEntityType.ASSET, EOperation.REMOVE_FROM_COLLECTION, new Long[]{assetId}));
    }

    /**
     * Returns an Asset built from the response without caching or broadcasting it, so mAssetsCache
     * keeps its earlier entry for this id.
     */
    public static Asset restartAssetUpload(long assetId) throws Exception {

        AssetRequestUploadRestart request = new AssetRequestUploadRestart();
        request.id = assetId;

        AssetResponseUploadRestart response = mServiceApi.executePost(request, new TypeReference<AssetResponseUploadRestart>() { });

        return new Asset(response.Data);
    }

    /**
     * Marks the upload finished on the server. Like restartAssetUpload, it neither caches nor
     * broadcasts the returned Asset.
     */
    public static Asset finishAssetUpload(long assetId) throws Exception {
        AssetRequestAddComplete request = new AssetRequestAddComplete();
        request.id = assetId;

        AssetResponseAddComplete response = mServiceApi.executePost(request, new TypeReference<AssetResponseAddComplete>() { });

        return new Asset(response.Data);
    }

    /**
     * Designate briefs use the same last-modified revalidation as the collection list.
     */
    public static ArrayList<DesignateBrief> getAllDesignates() throws Exception {
        return getEntity(mAllDesignatesBriefCache, new DesignateRequestGetAll(), new TypeReference<DesignateResponseGetAll>() { });
    }

    /**
     * Reads one designate through the per-id cache.
     */
    public static Designate getDesignateById(long id) throws Exception {
        return getEntityById(id, mDesignatesCache, new DesignateRequestView(id), new TypeReference<DesignateResponseView>() { });
    }

    /**
     * When the request carries a file path, the photo is uploaded first as an image asset. Its id
     * is then put into the designate request, so the designate is created already pointing at that
     * asset.
     */
    public static Pair<Designate, Asset> addNewDesignate(Designate designate) throws Exception {
        DesignateRequestAdd request = new DesignateRequestAdd(designate);

        Asset photoAsset = null;

        if (request.filePath != null) {

            /* Upload the photo as an image asset first */
            AssetRequestAdd assetRequest = new AssetRequestAdd(new File(request.filePath).getName(), AssetType.Image, request.filePath);
            AssetResponseAdd response = mServiceApi.executePost(assetRequest, new TypeReference<AssetResponseAdd>() { });
            request.assetId = response.Data.Id;

            // The photo asset is cached before the designate post. If that post throws, the
            // uploaded asset stays in mAssetsCache and no ASSET event is sent for it.
            photoAsset = new Asset(response.getData());
            photoAsset.setFilePath(request.filePath);
            addOrUpdateEntity(mAssetsCache, new CachedItem<>(photoAsset, response.getLastModifiedSince()));
        }

        DesignateResponseAdd designateResponseAdd = mServiceApi.executePost(request, new TypeReference<DesignateResponseAdd>() { });

        Designate newDesignate = new Designate(designateResponseAdd.Data);
        addOrUpdateEntity(mDesignatesCache, new CachedItem<>(newDesignate, designateResponseAdd.getLastModifiedSince()));

        // Only a DESIGNATE ADD is broadcast. The photo asset gets no event of its own.
        EntityBroadcaster.send(new EntityEventMessage(EEntityType.DESIGNATE, EOperation.ADD, new Long[]{newDesignate.getId()}));

        // The second element of the pair is null when no file path was given.
        return Pair.with(newDesignate, photoAsset);
    }

    /**
     * A new photo is uploaded only when the request has no asset yet (assetId of 0 or less) and
     * does have a file path. When an assetId is already set, the file path is not uploaded.
     */
    public static Pair<Designate, Asset> updateDesignate(Designate designate) throws Exception {
        /* Image asset handling */
        DesignateRequestUpdate request = new DesignateRequestUpdate(designate);

        Asset photoAsset = null;

        if ((request.assetId <= 0) && (request.filePath != null)) {

            AssetRequestAdd assetRequest = new AssetRequestAdd(new File(request.filePath).getName(), AssetType.Image, request.filePath);
            AssetResponseAdd response = mServiceApi.executePost(assetRequest, new TypeReference<AssetResponseAdd>() { });

            request.assetId = response.Data.Id;

            photoAsset = new Asset(response.getData());
            photoAsset.setFilePath(request.filePath);
            // Unlike addNewDesignate, this path also sets the photo asset's updatedOn to the
            // response's last-modified value.
            photoAsset.setUpdatedOn(response.getLastModifiedSince());
            addOrUpdateEntity(mAssetsCache, new CachedItem<>(photoAsset, response.getLastModifiedSince()));
        }

        // The designate request is posted after any photo upload, so it carries the new asset id
        // when one was created.
        DesignateResponseUpdate designateResponseUpdate = mServiceApi.executePost(request, new TypeReference<DesignateResponseUpdate>() { });

        Designate newDesignate = new Designate(designateResponseUpdate.Data);
        addOrUpdateEntity(mDesignatesCache, new CachedItem<>(newDesignate, designateResponseUpdate.getLastModifiedSince()));

        // UPDATE carries the argument's id, not the id of the entity built from the response.
        EntityBroadcaster.send(new EntityEventMessage(EEntityType.DESIGNATE, EOperation.UPDATE, new Long[]{designate.getId()}));

        return Pair.with(newDesignate, photoAsset);
    }

    /**
     * Deletes on the server with the force flag, then removes the cache entry and broadcasts
     * REMOVE.
     */
    public static void deleteDesignate(long id, boolean force) throws Exception {
        DesignateRequestDelete request = new DesignateRequestDelete(id, force);
        mServiceApi.executePost(request, new TypeReference<DesignateResponseDelete>() { });

        deleteEntity(mDesignatesCache, id);

        EntityBroadcaster.send(new EntityEventMessage(EEntityType.DESIGNATE, EOperation.REMOVE, new Long[]{id}));
    }

    /**
     * The group list holder stores full Group objects rather than briefs.
     */
    public static ArrayList<Group> getAllGroups() throws Exception {
        return getEntity(mAllGroupsCache, new GroupRequestGetAll(), new TypeReference<GroupResponseGetAll>() { });
    }

    /**
     * Reads one group through the per-id cache.
     */
    public static Group getGroupById(long id) throws Exception {
        return getEntityById(id, mGroupsCache, new GroupRequestView(id), new TypeReference<GroupResponseView>() { });
    }

    /**
     * Group events use EEntityType.DESIGNATES_GROUP, so group listeners must match that type.
     */
    public static Group addNewGroup(Group group) throws Exception {
        GroupRequestAdd request = new GroupRequestAdd(group);
        GroupResponseAdd response = mServiceApi.executePost(request, new TypeReference<GroupResponseAdd>() { });

        Group retGroup = new Group(response.getData());
        addOrUpdateEntity(mGroupsCache, new CachedItem<>(retGroup, response.getLastModifiedSince()));

        EntityBroadcaster.send(new EntityEventMessage(EEntityType.DESIGNATES_GROUP, EOperation.ADD, new Long[]{response.getData().Id}));

        return retGroup;
    }

    /**
     * Caches the server's version of the group and broadcasts UPDATE with the argument's id.
     */
    public static Group updateGroup(Group group) throws Exception {
        GroupRequestUpdate request = new GroupRequestUpdate(group);
        GroupResponseUpdate response = mServiceApi.executePost(request, new TypeReference<GroupResponseUpdate>() { });

        Group retGroup = new Group(response.getData());
        addOrUpdateEntity(mGroupsCache, new CachedItem<>(retGroup, response.getLastModifiedSince()));
        EntityBroadcaster.send(new EntityEventMessage(EEntityType.DESIGNATES_GROUP, EOperation.UPDATE, new Long[]{group.getId()}));
        return retGroup;
    }

    /**
     * Server delete first, then cache removal and a REMOVE event. The group list holder is left
     * for the next getAllGroups to refresh.
     */
    public static void deleteGroup(long id) throws Exception {
        GroupRequestDelete request = new GroupRequestDelete(id);
        mServiceApi.executePost(request, new TypeReference<GroupResponseDelete>() { });

        deleteEntity(mGroupsCache, id);

        EntityBroadcaster.send(new EntityEventMessage(EEntityType.DESIGNATES_GROUP, EOperation.REMOVE, new Long[]{id}));
    }

    /**
     * Lookup results are fetched on every call and never cached. This method reads the public Data
     * field, while getTags and the ones after it call getData().
     */
    public static ArrayList<LookupResponseItem> getInactivityPeriods() throws Exception {

        LookupRequestInactivityPeriods lookupRequest = new LookupRequestInactivityPeriods();
        LookupResponseData serverResponse = mServiceApi.executePost(lookupRequest, new TypeReference<LookupResponseData>() { });

        return serverResponse.Data;
    }

    /**
     * Same uncached lookup pattern as getInactivityPeriods.
     */
    public static ArrayList<LookupResponseItem> getLogoutPeriods() throws Exception {

        LookupRequestLogoutPeriods lookupRequest = new LookupRequestLogoutPeriods();
        LookupResponseData serverResponse = mServiceApi.executePost(lookupRequest, new TypeReference<LookupResponseData>() { });

        return serverResponse.Data;
    }

    /**
     * Both sign-in methods also call this to size the logout timer, so during sign-in it runs
     * right after Settings.userLoggedIn.
     */
    public static UserSettingsResponseGetData getUserSettings() throws Exception {
        UserSettingsRequestGet userRequest = new UserSettingsRequestGet();
        UserSettingsResponseGet userResponse = mServiceApi.executePost(userRequest, new TypeReference<UserSettingsResponseGet>() { });
        return userResponse.Data;
    }

    /**
     * Only the two period ids are copied from the settings object, so no other field is sent.
     */
    public static void updateUserSettings(UserSettingsResponseGetData userSettings) throws Exception {
        UserSettingsRequestUpdate userRequest = new UserSettingsRequestUpdate();
        userRequest.inactivityPeriodId = userSettings.InactivityPeriodId;
        userRequest.logoutPeriodId = userSettings.LogoutPeriodId;
        mServiceApi.executePost(userRequest, new TypeReference<UserSettingsResponseUpdate>() { });
    }

    /**
     * Tags, countries and regions share LookupResponseData. Scheduled reminders use the variant
     * whose items carry defaults.
     */
    public static ArrayList<LookupResponseItem> getTags() throws Exception {
        LookupRequestTags lookupRequest = new LookupRequestTags();
        LookupResponseData serverResponse = mServiceApi.executePost(lookupRequest, new TypeReference<LookupResponseData>() { });
        return serverResponse.getData();
    }

    public static ArrayList<LookupResponseItem> getCountries() throws Exception {
        LookupRequestCountries lookupRequest = new LookupRequestCountries();
        LookupResponseData serverResponse = mServiceApi.executePost(lookupRequest, new TypeReference<LookupResponseData>() { });
        return serverResponse.getData();
    }

    public static ArrayList<LookupResponseItem> getRegions() throws Exception {
        LookupRequestRegions lookupRequest = new LookupRequestRegions();
        LookupResponseData serverResponse = mServiceApi.executePost(lookupRequest, new TypeReference<LookupResponseData>() { });
        return serverResponse.getData();
    }

    /**
     * Returns LookupResponseWithDefaultItem entries, so callers get a default marker with each
     * item, unlike the plain lookups above.
     */
    public static ArrayList<LookupResponseWithDefaultItem> getScheduledRemiders() throws Exception {
        LookupRequestScheduledRemiders lookupRequest = new LookupRequestScheduledRemiders();
        LookupResponseWithDefaultData serverResponse = mServiceApi.executePost(lookupRequest, new TypeReference<LookupResponseWithDefaultData>() { });
        return serverResponse.getData();
    }

    /***********************************
     * Private helper methods for cache
     *************************************/

    private static <TEntity extends IEntity> void addOrUpdateEntity(Map<Long, CachedItem<TEntity>> cacheHashMap, CachedItem<TEntity> item) throws Exception {

        /* Ensure that update is synced */
        synchronized (mCacheLock) {

            // The key comes from the entity's own getId, so an entry for an existing id is
            // replaced, and its old last-modified date goes with it.
            cacheHashMap.put(item.getItem().getId(), item);
        }
    }

    /**
     * Removing an id that is not in the map does nothing, so deleting an uncached entity still
     * completes.
     */
    private static <TEntity extends IEntity> void deleteEntity(Map<Long, CachedItem<TEntity>> cacheHashMap, long id) throws Exception {

        /* Ensure that update is synced */
        synchronized (mCacheLock) {

            /* Clear from actual, full list */
            cacheHashMap.remove(id);
        }
    }

    /**
     * TEntity is whatever getDeserializedData yields, which lets one helper serve both brief lists
     * and single entities. The lock stays held for the whole server call, so every other cache
     * operation waits until the response arrives.
     */
    private static <TEntity, T1, TResponse extends ApiResponseDeserializer<T1, TEntity>> TEntity getEntity(CachedItem<TEntity> cachedItem, ApiRequestBase request, TypeReference<TResponse> responseTypeReference) throws Exception {

        /* Ensure that update is synced */
        synchronized (mCacheLock) {

            /* Set last modified date in the request */
            request.setIfModifiedSince(cachedItem.getLastModifiedDate());

            /* Call get API */
            TResponse response = mServiceApi.executePost(request, responseTypeReference);

            // A 304 means the server has nothing newer than the date sent. The cached value is
            // then returned and the holder's date stays as it is, so a list fetched earlier comes
            // back as the same object.
            if (response.statusCode == HttpStatus.SC_NOT_MODIFIED) {
                /* Item is not modified, return it from cache */
                return cachedItem.getItem();
            }

            /* Item is modified, update cache and return updated */
            TEntity item = response.getDeserializedData();
            // The holder is updated in place, so the map entry or static field that owns it sees
            // the new item without another put.
            cachedItem.setItem(item);
            // Storing the response date makes the next call send it, which is what allows the
            // server to answer 304 next time.
            cachedItem.setLastModifiedDate(response.getLastModifiedSince());

            // The same object stored in the holder is returned, so callers that change it are
            // changing the cached value.
            return cachedItem.getItem();
        }
    }

    /**
     * Wraps getEntity for id-keyed maps. An existing holder is reused so that its date goes with
     * the request, and a missing one is created with a null item and a null date.
     */
    private static <TEntity, T1, TResponse extends ApiResponseDeserializer<T1, TEntity>> TEntity getEntityById(long id,
                                                                                                               Map<Long, CachedItem<TEntity>> cacheHashMap, ApiRequestBase request, TypeReference<TResponse> responseTypeReference) throws Exception {

        /* Ensure that update is synced */
        synchronized (mCacheLock) {

            CachedItem<TEntity> cachedItem;

            /* get cached entity */
            if (cacheHashMap.containsKey(id)) {
                cachedItem = cacheHashMap.get(id);
            } else {
                /* Entity doesn't exist in cache, create a new item to be saved in cache */
                cachedItem = new CachedItem<>(null, null);
            }

            /* Update cache */
            cacheHashMap.put(id, cachedItem);

            // The holder is already in the map when getEntity runs, so fresh data lands there. If
            // the call throws, the empty holder stays and the next lookup for this id sends a null
            // date again. getEntity takes mCacheLock again, which Java allows because the current
            // thread already holds it.
            return getEntity(cachedItem, request, responseTypeReference);
        }
    }

    /* Methods required to save data for emails link before asking user to login */
    public static void cacheEmailLinkData(EmailLinkData data) {
        // Stores the link for later use and replaces any link that has not been read yet.
        mCachedEmailLinkData = data;
    }

    /**
     * Read-once: returns the stored link and sets the field to null, so a second call returns null
     * until a new link is cached.
     */
    public static EmailLinkData getCachedEmailLinkData() {
        EmailLinkData temp = mCachedEmailLinkData;
        mCachedEmailLinkData = null;
        return temp;
    }

    /*
        Methods required to save data for a link handled after login
     */
    public static void cacheAfterLoginEmailLinkData(EmailLinkData data) {
        // Replaces any unread after-login link.
        mCachedAfterLoginEmailLinkData = data;
    }

    /**
     * Same read-and-clear behaviour as getCachedEmailLinkData, for the after-login slot.
     */
    public static EmailLinkData getCachedAfterLoginEmailLinkData() {
        EmailLinkData temp = mCachedAfterLoginEmailLinkData;
        mCachedAfterLoginEmailLinkData = null;
        return temp;
    }

    /*
        Methods required to save data for manually triggered link
     */
    public static void cacheManuallyTriggeredEmailLinkData(EmailLinkData data) {
        // Replaces any unread manually triggered link.
        mCachedManuallyTriggeredEmailLinkData = data;
    }

    /**
     * Read-once access to the manually triggered link, which is cleared on return.
     */
    public static EmailLinkData getCachedManuallyTriggeredEmailLinkData() {
        EmailLinkData temp = mCachedManuallyTriggeredEmailLinkData;
        mCachedManuallyTriggeredEmailLinkData = null;
        return temp;
    }

    /*
        Methods required to cache data for links which will be retried
     */
    private static LinkedList<EmailLinkData> mCachedEmailLinkDataForRetry = new LinkedList<>();

    /**
     * Links are appended in arrival order, and duplicates are kept.
     */
    public static void cacheEmailLinkDataForRetry(EmailLinkData data) {
        mCachedEmailLinkDataForRetry.add(data);
    }

    /**
     * Returns the live list itself, so removing items from the result changes what later callers
     * see.
     */
    public static LinkedList<EmailLinkData> getCachedEmailLinkDataForRetry() {
        return mCachedEmailLinkDataForRetry;
    }

    /* Methods required to save data for sharing content */
    public static void cacheSharingContent(SharingContentLinkData assets) {
        // Replaces any earlier sharing payload.
        mSharingContent = assets;
    }

    /**
     * Repeated calls return the same payload until cleanSharingContent or another
     * cacheSharingContent call changes it.
     */
    public static SharingContentLinkData getCachedSharingContent() {
        return mSharingContent;
    }

    /**
     * After this runs, getCachedSharingContent returns null until new content is cached.
     */
    public static void cleanSharingContent() {
        mSharingContent = null;
    }


}
