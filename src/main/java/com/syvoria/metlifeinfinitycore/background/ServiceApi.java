/*
 * Sends JSON API calls to the application's server with Apache HttpClient and turns the replies
 * into typed response objects. executePost and executeGet both join the server base URL with the
 * request's relative path and build a request with shared headers. They then pass it to
 * sendInlineApiRequest, which performs the call, records the status code and the Last-Modified and
 * Date headers, and reads the body only for 200 or 201. The public methods map the status: a
 * success body is deserialized and checked for its Success flag, 304 yields an empty response
 * marked not modified, and 401 and every other code throw.
 */
package com.syvoria.metlifeinfinitycore.background;

import android.net.Uri;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.inject.Inject;
import com.syvoria.android.HttpClientFactory;
import com.syvoria.android.HttpClientUtils;
import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.background.exception.AuthenticationException;
import com.syvoria.metlifeinfinitycore.background.exception.BadApiResponseException;
import com.syvoria.metlifeinfinitycore.background.exception.BadHttpStatusCodeException;
import com.syvoria.metlifeinfinitycore.background.response.ApiResponseBase;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.common.interfaces.IActivityTimer;
import com.syvoria.metlifeinfinitycore.common.interfaces.IJsonConversion;
import com.syvoria.utilities.ILocaleUtil;
import com.syvoria.utilities.IVersionUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.DateUtils;

public class ServiceApi {

    /**
     * Filled by field injection after the constructor has run, so getUserAgent can only be used
     * once injection has finished, and never from the constructor.
     */
    @Inject
    private IVersionUtil mVersionUtil;

    /**
     * Built on first use and reused for every later request.
     */
    private String mUserAgent;

    private String getUserAgent() {
        if (mUserAgent == null) {
            // The header is a fixed product prefix, a slash, and the release version name reported
            // by mVersionUtil.
            mUserAgent = String.format("MLInfinity/%s", mVersionUtil.getReleaseVersionName());
        }

        return mUserAgent;
    }

    private static final String MODIFIED_SINCE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Used by every POST to format If-Modified-Since values in UTC, whatever the device's time
     * zone.
     */
    private final SimpleDateFormat mModifiedSinceFormatter;
    private ILocaleUtil mLocaleUtil;
    protected IJsonConversion mJsonConversion;

    @Inject
    protected IActivityTimer mActivityTimer;

    /**
     * The JSON converter and locale utility arrive through this constructor, while mVersionUtil
     * and mActivityTimer are filled by field injection afterwards.
     */
    @Inject
    public ServiceApi(IJsonConversion jsonConversion, ILocaleUtil localeUtil) {
        mJsonConversion = jsonConversion;
        mLocaleUtil = localeUtil;
        mModifiedSinceFormatter = new SimpleDateFormat(MODIFIED_SINCE_FORMAT);
        mModifiedSinceFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public <Response extends ApiResponseBase> Response executePost(ApiRequestBase request,
            TypeReference<Response> responseTypeReference) throws Exception {

        String urlBase = MetlifeApplication.getInstance().getServerUrl();
        Uri uri = Uri.withAppendedPath(Uri.parse(urlBase), request.getRelativeUrl());

        AutoTagLogger.d("----------------Request : "+request.getRelativeUrl());
        // If the request has an If-Modified-Since date, it becomes a conditional header, which
        // lets the server answer 304.
        HttpPost httpPost = getHttpPost(uri.toString(), request.getJson(), request.getIfModifiedSince());

        ApiResponseBase response = sendInlineApiRequest(httpPost);

        AutoTagLogger.d(String.format("Request: %s%s, returns %d", urlBase, request.getRelativeUrl(), response.statusCode));

        Response result;

        if (response.statusCode == HttpStatus.SC_OK || response.statusCode == HttpStatus.SC_CREATED) {

            // responseText is filled only for status 200 or 201 (see sendInlineApiRequest).
            if (response.responseText == null) {
                throw new BadApiResponseException(response);
            }
            result = mJsonConversion.deserialize(response.responseText, responseTypeReference);
            // The header dates are copied from the raw response onto the typed result, because
            // deserialization builds the result only from the body text.
            result.lastModified = response.lastModified;
            result.servedDate = response.servedDate;
            result.localDate = response.localDate;

            // A well-formed reply whose Success flag is false still fails, and it surfaces as
            // BadApiResponseException carrying the parsed result.
            if (!result.Success) {
                throw new BadApiResponseException(result);
            }

        } else if (response.statusCode == HttpStatus.SC_NOT_MODIFIED) {

            // A 304 reply carries no body, so the concrete response class is created by
            // reflection; it must have an accessible no-argument constructor, or newInstance
            // throws.
            result = (Response) TypeFactory.rawClass(responseTypeReference.getType()).newInstance();

            result.lastModified = response.lastModified;
            result.servedDate = response.servedDate;
            result.localDate = response.localDate;

            // Setting statusCode lets callers tell a not-modified reply apart from a fresh one,
            // whose statusCode comes from deserialization.
            result.statusCode = HttpStatus.SC_NOT_MODIFIED;

        } else if (response.statusCode == HttpStatus.SC_UNAUTHORIZED) {
            // A 401 gets its own exception type, so it can be caught separately from the other
            // status codes.
            throw new AuthenticationException(response);
        } else {
            throw new BadHttpStatusCodeException(response.statusCode);
        }
        return result;

    }
    
    /**
     * Handles replies exactly as executePost does, but the GET has no body and no
     * If-Modified-Since or Accept-Language header, and the request's JSON is not sent.
     */
    public <Response extends ApiResponseBase> Response executeGet(ApiRequestBase request,
            TypeReference<Response> responseTypeReference) throws Exception {

        String urlBase = MetlifeApplication.getInstance().getServerUrl();
        Uri uri = Uri.withAppendedPath(Uri.parse(urlBase), request.getRelativeUrl());

        AutoTagLogger.d("----------------Request : "+request.getRelativeUrl());
        HttpGet httpGet = getHttpGet(uri);

        ApiResponseBase response = sendInlineApiRequest(httpGet);

        AutoTagLogger.d(String.format("Request: %s%s, returns %s", urlBase, request.getRelativeUrl(), response.statusCode));

        Response result;

        if (response.statusCode == HttpStatus.SC_OK || response.statusCode == HttpStatus.SC_CREATED) {

            if (response.responseText == null) {
                throw new BadApiResponseException(response);
            }
            result = mJsonConversion.deserialize(response.responseText, responseTypeReference);
            result.lastModified = response.lastModified;
            result.servedDate = response.servedDate;
            result.localDate = response.localDate;

            if (!result.Success) {
                throw new BadApiResponseException(result);
            }

        } else if (response.statusCode == HttpStatus.SC_NOT_MODIFIED) {

            result = (Response) TypeFactory.rawClass(responseTypeReference.getType()).newInstance();

            result.lastModified = response.lastModified;
            result.servedDate = response.servedDate;
            result.localDate = response.localDate;

            result.statusCode = HttpStatus.SC_NOT_MODIFIED;

        } else if (response.statusCode == HttpStatus.SC_UNAUTHORIZED) {
            throw new AuthenticationException(response);
        } else {
            throw new BadHttpStatusCodeException(response.statusCode);
        }
        return result;

    }
    
    /**
     * Executes the request and captures the result without throwing on the status code. The
     * result is populated in a new ApiResponseBase object that is returned.
     */
    private ApiResponseBase sendInlineApiRequest(HttpRequestBase httpRequest) throws Exception {
        ApiResponseBase result = null;

        // Refresh the activity timer
        mActivityTimer.resetTimer();

        // A null request gives a null result; getHttpPost returns null when the body cannot be
        // encoded.
        if (httpRequest == null) {
            return result;
        }

        InputStream inputStream = null;
        BufferedReader bufferedReader = null;

        result = new ApiResponseBase();

        try {

            HttpClient client = HttpClientFactory.getThreadSafeClient();

            HttpResponse response = client.execute(httpRequest);

            result.statusCode = response.getStatusLine().getStatusCode();

            Header lastModified = response.getFirstHeader("Last-Modified");
            if (lastModified != null) {
                // DateUtils.parseDate accepts the standard HTTP date formats; a header it cannot
                // parse throws, and that exception fails the whole call.
                result.lastModified = DateUtils.parseDate(lastModified.getValue());
            }
            Header servedDate = response.getFirstHeader("Date");
            if (servedDate != null) {
                String value = servedDate.getValue();
                result.servedDate = DateUtils.parseDate(value);
            }

            // Only 200 and 201 bodies are read, so for a 304 reply responseText stays null.
            if (result.statusCode == HttpStatus.SC_OK || result.statusCode == HttpStatus.SC_CREATED) {
                inputStream = response.getEntity().getContent();

                // No charset is given here, so the body is decoded with the platform default
                // charset.
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                bufferedReader = new BufferedReader(inputStreamReader);

                StringBuilder builder = new StringBuilder();

                String bufferedStrChunk;

                // readLine drops line breaks, so lines "a" and "b" are stored as "ab"; in JSON
                // this removes only whitespace between tokens.
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    builder.append(bufferedStrChunk);
                }

                result.responseText = builder.toString();
                
            } else if (result.statusCode == HttpStatus.SC_UNAUTHORIZED) {
                // 401 releases the connection here, and other codes consume any body. A 200 or 201
                // body is closed in the finally block.
                HttpClientUtils.release(response, httpRequest, client);
            } else if (response.getEntity() != null) {
                // For other codes, such as 304 or 500, any body is consumed so the connection can
                // be reused.
                response.getEntity().consumeContent();
            }
            
        } finally {
                // Closing the reader also closes the stream beneath it; the separate stream close
                // covers the case where the reader was never created.
                if(bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch(IOException exc) {
                        AutoTagLogger.w("Problem closing reader", exc);
                    }
                }
                
                if(inputStream != null) {
                    try {
                        inputStream.close();
                    } catch(IOException exc) {
                        AutoTagLogger.w("Problem closing reader", exc);
                    }
                }
            }

        return result;
    }
    
    /**
     * Returns null if the body cannot be encoded as UTF-8.
     */
    private HttpPost getHttpPost(String url, String requestData, Date modifiedSince) {
        StringEntity se;
        try {
            se = new StringEntity(requestData, "utf-8");
        } catch (UnsupportedEncodingException exc) {
            return null;
        }       
        
        HttpPost request = new HttpPost(url);
        request.setEntity(se);
        request.setHeader("Accept", "application/json; charset=utf-8");
        request.setHeader("Form-Factor", MetlifeApplication.getInstance().getFormFactor());
        request.setHeader("Content-type", "application/json; charset=utf-8");
        // formatModifiedSince returns null when the request has no date.
        request.setHeader("If-Modified-Since", formatModifiedSince(modifiedSince));
        request.setHeader("User-Agent", getUserAgent());
        
        // Accept-Language is set only when the locale utility supplies a value.
        String languageNegotiation = mLocaleUtil.getServiceApiLanguageNegotiation();
        if (languageNegotiation != null)
            request.setHeader("Accept-Language",mLocaleUtil.getServiceApiLanguageNegotiation());
        
        return request;
    }
    
    private HttpGet getHttpGet(Uri uri) {
        HttpGet request = new HttpGet(String.valueOf(uri));
        request.setHeader("Accept", "application/json; charset=utf-8");
        request.setHeader("Form-Factor", MetlifeApplication.getInstance().getFormFactor());
        request.setHeader("Content-type", "application/json; charset=utf-8");
        request.setHeader("User-Agent", getUserAgent());
        
        return request;
    }

    /**
     * Reads the whole stream as UTF-8 in 1024-character chunks and closes it even when reading
     * fails; a null stream gives an empty string, and unlike sendInlineApiRequest, line breaks are
     * kept.
     */
    public static String convertStreamToString(java.io.InputStream is)
            throws IOException {
        if (is != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {               
                Reader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"), 1024);
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }
            return writer.toString();
        } else {
            return "";
        }
    }
    
    private String formatModifiedSince(Date date) {
        if (date == null) {
            return null;
        }
        // The pattern has no zone field, so a literal Z is appended to mark the value as UTC:
        // year-month-day, a space, 24-hour hour:minute:second, then Z.
        return mModifiedSinceFormatter.format(date) + "Z";
    }
}
