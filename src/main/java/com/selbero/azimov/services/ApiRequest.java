/*
 * Builds and sends one HTTP call through OkHttp. Chained setters record the method, content type,
 * parameters, body source, headers and response handling. submit() hands the object to the network
 * executor, whose run() calls execute() with a lazily built shared client. execute() builds the
 * Request through buildRequest() from the fields as they are at that moment, then enqueues this
 * object as the OkHttp callback. onResponse() and onFailure() report success and the body text to
 * the responseListener, which the JSON callback setters wrap so the text is parsed before the
 * caller's callback runs. All setters must therefore run before submit().
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.net.Uri;

import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.ToggleListener;
import com.selbero.azimov.model.UserPreferences;
import java.util.function.IntPredicate;

import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;
import app.net.http.UriExtensionsKt;
import app.net.http.interceptor.ApiHttpClient;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the task run on the network executor and as the OkHttp callback of its own call,
 * so one instance carries one request.
 */
public class ApiRequest implements Runnable, Callback
{
    /**
     * ok is false on transport failure, non-2xx status or a parse error; array is null when the
     * body was empty or did not parse.
     */
    public interface ArrayCallback
    {
        void onResult(boolean ok, ApiRequest request, JSONArray array);
    }

    /**
     * object is the parsed body, or its responseRootKey member when that key is set and present;
     * it is null when the body was empty or unparsable.
     */
    public interface ObjectCallback
    {
        void onResult(boolean ok, ApiRequest request, JSONObject object);
    }

    /**
     * Re-usable singleton OkHttpClient with caching & headers.
     */
    protected static OkHttpClient sharedHttpClient;

    /**
     * When true, buildParameters adds a pid value taken from the session provider.
     */
    protected boolean includePid = false;
    /**
     * Set by the JSON callback setters; it makes buildRequest add an Accept: application/json
     * header.
     */
    protected boolean expectJson = false;
    /**
     * Preference key whose stored value is sent as a parameter, and under which a version returned
     * in an object response is saved.
     */
    private String versionPrefKey;
    private String versionParamName = "version";
    private String storedVersion; // cached in setVersionPrefKey()
    protected String httpMethod = "POST";
    /**
     * Chooses which body builder buildRequestBody uses; an upload file is only sent when this is
     * non-null.
     */
    private String contentType = null;
    /**
     * When set, each successful response stores the current UTC date-time under this preference
     * key.
     */
    private String cacheKey;
    protected ToggleListener responseListener = null;
    private File uploadFile = null;
    private String rawBody = null;
    private String responseRootKey;
    /**
     * Lets a caller take over chosen status codes before normal handling runs.
     */
    private IntPredicate statusChecker;
    /**
     * Built once and then reused; setJsonArrayBody fills it directly, which makes every other body
     * source unused.
     */
    private RequestBody requestBody = null;
    private JSONObject jsonBody = null;

    protected final Context context;
    protected final AppInfoProvider sessionProvider;
    protected final Uri uri;
    /**
     * The caller's map is held rather than copied, and buildParameters adds entries to it.
     */
    private Map<String, Object> parameters = new HashMap<>();

    /**
     * Headers from addHeader accumulate here and are kept when buildRequest sets the method and
     * URL.
     */
    protected final Request.Builder requestBuilder = new Request.Builder();

    /**
     * Parses the body text as an array. When responseRootKey is set, the body must be an object
     * whose member of that name is an array; otherwise the whole body must be an array. An empty
     * body leaves array null and keeps isResponseOK unchanged.
     */
    private void deliverArrayResponse(final ArrayCallback arrayCallback, boolean isResponseOK, String response,
          boolean isHandled)
    {
        JSONArray array = null;
        if(UiUtils.isNotEmpty(response))
        {
            try
            {
                // With responseRootKey "items" and body {"items":[1,2]}, the callback receives
                // [1,2].
                array = UiUtils.isNotEmpty(responseRootKey) ? new JSONObject(response).getJSONArray(responseRootKey) : new JSONArray(response);
            }
            catch(JSONException e)
            {
                LogUtil.logVerbose("ApiRequest", "Error when parsing JSON Array: " + e.getMessage() + " Response:" + response);
                // A parse error still reaches the callback, but as a failure with a null array.
                isResponseOK = false;
            }
        }

        arrayCallback.onResult(isResponseOK, this, array);
    }

    private void deliverObjectResponse(final ObjectCallback objectCallback, boolean isResponseOK, String response,
          boolean isHandled)
    {
        JSONObject object = null;
        if(UiUtils.isNotEmpty(response))
        {
            try
            {
                object = new JSONObject(response);
                // Unlike the array path, a missing root key keeps the whole object: root "data"
                // with body {"x":1} delivers {"x":1}.
                object = UiUtils.isNotEmpty(responseRootKey) && object.has(responseRootKey) ? object.getJSONObject(responseRootKey) : object;
                if(UiUtils.isNotEmpty(versionPrefKey))
                {
                    if(object.has(versionParamName))
                    {
                        try
                        {
                            // The saved value becomes storedVersion for the next request created
                            // with the same key.
                            UserPreferences.getDefault().putString(versionPrefKey, object.getString(versionParamName));
                        }
                        catch(JSONException e)
                        {
                            LogUtil.logVerbose("ApiRequest", "Error when parsing the new version: " + e.getMessage());
                            isResponseOK = false;
                        }
                    }
                }
            }
            catch(JSONException e)
            {
                LogUtil.logVerbose("ApiRequest", "Error when parsing JSON Object: " + e.getMessage() + " Response:" + response);
                isResponseOK = false;
            }
        }

        objectCallback.onResult(isResponseOK, this, object);
    }

    public static ApiRequest create(final Context context, final String url)
    {
        // Takes the session provider from the ProductManager component registry.
        return new ApiRequest(context, url, ProductManager.getInstance().getComponent(AppInfoProvider.class));
    }

    protected ApiRequest(final Context context, final String url, final AppInfoProvider provider)
    {
        this.context = context;
        this.uri = Uri.parse(url);
        this.sessionProvider = provider;
    }

    /**
     * When the predicate returns true for a status code, onResponse closes the response and no
     * listener is called.
     */
    public ApiRequest setStatusChecker(final IntPredicate checker)
    {
        this.statusChecker = checker;
        return this;
    }

    public ApiRequest setIncludePid()
    {
        this.includePid = true;
        return this;
    }

    public ApiRequest setRawBody(final String body)
    {
        this.rawBody = body;
        return this;
    }

    public ApiRequest asJson()
    {
        this.contentType = "application/json";
        return this;
    }

    public ApiRequest asPng()
    {
        this.contentType = "image/png";
        return this;
    }

    public ApiRequest setResponseListener(final ToggleListener responseListener)
    {
        this.responseListener = responseListener;
        return this;
    }

    /**
     * The content type defaults to form encoding only if none was chosen, so asJson or setJsonBody
     * called first keeps JSON. A null map becomes an empty one.
     */
    public ApiRequest setParameters(final Map<String, Object> parameters)
    {
        if(this.contentType == null)
        {
            this.contentType = "application/x-www-form-urlencoded";
        }

        this.parameters = parameters == null ? new HashMap<>() : parameters;
        return this;
    }

    /**
     * Enables versioning by using the stored version as "version" request parameter before submitting
     * OK callback receiving JSON response will try to parse the response "version" parameter
     * and store the new version using this same versionPrefKey if needed.
     */
    public ApiRequest setVersionPrefKey(String versionPrefKey)
    {
        this.versionPrefKey = versionPrefKey;
        // The version is read here, once, so a preference change made after this call is not sent.
        this.storedVersion = UserPreferences.getDefault().getString(versionPrefKey, null);
        return this;
    }

    public ApiRequest asDelete()
    {
        this.httpMethod = "DELETE";
        return this;
    }

    public ApiRequest asGet()
    {
        this.httpMethod = "GET";
        return this;
    }

    /**
     * Copies each parameter into the given object, overwriting same-named keys already in it, then
     * serializes it with the JSON media type.
     */
    protected final RequestBody buildJsonBody(final Map<String, Object> parameters, final JSONObject json)
    {
        for(final Entry<String, Object> entry : parameters.entrySet())
        {
            try
            {
                json.put(entry.getKey(), entry.getValue());
            } catch(JSONException e) {
                // entries that cannot be stored are skipped
            }
        }

        return RequestBody.create(json.toString(), ApiHttpClient.jsonMediaType);
    }

    /**
     * Writes a multipart form into a buffer, then wraps that text with the multipart content type,
     * which carries the boundary. Null values are dropped and the rest are sent as toString().
     * Returns null if writing fails.
     */
    protected final RequestBody buildFormBody(final Map<String, Object> parameters)
    {
        final MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        for(final Entry<String, Object> entry : parameters.entrySet())
        {
            final Object value = entry.getValue();
            if (value == null)
            {
                continue;
            }
            builder.addFormDataPart(entry.getKey(), value.toString());
        }

        final MultipartBody body = builder.build();
        Buffer buffer = new Buffer();
        try
        {
            body.writeTo(buffer);
        }
        catch(IOException e)
        {
            return null;
        }
        return RequestBody.create(buffer.readUtf8(), body.contentType());
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException
    {
        final int statusCode = response.code();

        // skip further handling when the status checker handled the status code
        if(statusChecker != null && statusChecker.test(statusCode))
        {
            response.close();
            return;
        }

        final boolean isSuccess = response.isSuccessful();

        if(isSuccess && UiUtils.isNotEmpty(this.cacheKey))
        {
            UserPreferences.getDefault().putString(cacheKey, DateUtil.DateValue.now().toUtcDateTime());
        }

        String body = null;
        final ResponseBody responseBody = response.body();

        if(responseBody != null)
        {
            try
            {
                // string() reads the whole body at once; if reading fails, the listener is still
                // called with a null body.
                body = responseBody.string();
            }
            catch(IllegalStateException | IOException e)
            {
                LogUtil.logTaggedWarning("ApiRequest", UriExtensionsKt.toSafeString(this.uri) + ": " + e.getMessage());
            }
        }

        if(this.responseListener != null)
        {
            this.responseListener.onToggled(isSuccess, body, true);
        }
    }

    @Override
    public void onFailure(final Call call, final IOException e)
    {
        // Transport errors reach the listener as a failure with no body.
        if(this.responseListener != null)
        {
            this.responseListener.onToggled(false, null, true);
        }
    }

    /**
     * httpMethod is matched case by case. The setters here only produce POST, DELETE or GET; the
     * other branches are reachable because subclasses can set the protected field.
     */
    protected Request buildRequest()
    {
        if(expectJson)
        {
            requestBuilder.addHeader("Accept", "application/json");
        }

        switch(this.httpMethod)
        {
            case "PUT":
            case "POST":
            case "DELETE":
            case "PATCH":
                RequestBody body = buildRequestBody();

                // these methods require a body, so send an empty one when none was built
                if (body == null)
                {
                    // OkHttp refuses a null body for POST, PUT and PATCH, so a POST with no
                    // parameters and no body sends a zero-length body.
                    body = RequestBody.create(new byte[0]);
                }

                requestBuilder.method(httpMethod, body);
                break;
            case "GET":
            case "HEAD":
                // OkHttp rejects a body for GET and HEAD, so none is attached.
                requestBuilder.method(httpMethod, null);
                break;
            default:
            {
                throw new IllegalArgumentException("Unsupported HTTP method: " + httpMethod);
            }
        }

        // For DELETE, parameters end up both in the query string and, through buildRequestBody, in
        // the body.
        requestBuilder.url(buildUri().toString());
        return requestBuilder.build();
    }

    /**
     * Built on first use with defaults, info headers and a cache tied to the first caller's
     * context, then reused by every later request.
     */
    protected OkHttpClient getSharedClient()
    {
        if(sharedHttpClient == null)
        {
            final ApiHttpClient.ClientBuilder builder = new ApiHttpClient.ClientBuilder();
            builder.withDefaults();
            builder.withInfoHeaders(sessionProvider,  true);
            builder.withCache(context);
            sharedHttpClient = builder.build();
        }

        return sharedHttpClient;
    }

    /**
     * Body sources are checked in this order: a preset requestBody, JSON, form, upload file, raw
     * text. asJson plus parameters {"a":1} sends {"a":1}, and asPng plus setUploadFile sends the
     * file.
     */
    protected RequestBody buildRequestBody()
    {
        final Map<String, Object> params = buildParameters();

        if(this.requestBody == null)
        {
            if("application/json".equals(this.contentType))
            {
                final JSONObject json = jsonBody == null ? new JSONObject() : jsonBody;
                this.requestBody = buildJsonBody(params, json);
            }
            else if("application/x-www-form-urlencoded".equals(this.contentType))
            {
                this.requestBody = buildFormBody(params);
            }
            else if(this.uploadFile != null && this.contentType != null)
            {
                this.requestBody = RequestBody.create(uploadFile, MediaType.parse(this.contentType));
            }
            else if(this.rawBody != null)
            {
                MediaType mediaType = contentType != null ? MediaType.parse(contentType) : null;
                this.requestBody = RequestBody.create(this.rawBody, mediaType);
            }
        }

        if(this.requestBody == null && !params.isEmpty())
        {
            // fall back to a form body when there are parameters
            this.requestBody = buildFormBody(params);
        }

        return this.requestBody;
    }

    /**
     * Each call writes version and pid into the stored map again; repeated calls overwrite the
     * same keys.
     */
    protected Map<String, Object> buildParameters()
    {
        if(UiUtils.isNotEmpty(storedVersion))
        {
            parameters.put(versionParamName, storedVersion);
        }

        if(includePid)
        {
            parameters.put("pid", sessionProvider.createAppInfo().getPid());
        }

        return this.parameters;
    }

    public String getHttpMethod()
    {
        return httpMethod;
    }

    /**
     * Any Throwable thrown while building, such as the unsupported-method exception, is logged and
     * reported to the listener as a failure instead of being propagated.
     */
    public final void execute(final OkHttpClient client)
    {
        try
        {
            client.newCall(buildRequest()).enqueue(ApiRequest.this);
        }
        catch(Throwable e)
        {
            LogUtil.logTaggedWarning("ApiRequest", "Error creating request: " + UriExtensionsKt.toSafeString(this.uri));

            if(this.responseListener != null)
            {
                this.responseListener.onToggled(false, null, true);
            }
        }
    }

    public void submit()
    {
        // Offload networking tasks to non main thread
        AppExecutors.getNetwork().execute(this);
    }

    /**
     * GET with {"status":"open"} appends ?status=open to the parsed URL. String.valueOf turns a
     * null value into the text null.
     */
    public Uri buildUri()
    {
        final Uri.Builder builder = this.uri.buildUpon();
        boolean buildQuery = "GET".equals(this.httpMethod) || "DELETE".equals(this.httpMethod);

        // update url for GET and DELETE requests
        if(buildQuery)
        {
            final Map<String, Object> params = buildParameters();
            for(final Entry<String, Object> entry : params.entrySet())
            {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }

        return builder.build();
    }

    @Override
    public final void run()
    {
        // Runs on the network executor, so building and enqueueing happen off the calling thread.
        execute(getSharedClient());
    }

    public ApiRequest setUploadFile(File uploadFile)
    {
        this.uploadFile = uploadFile;
        return this;
    }

    public ApiRequest addHeader(final String name, final String value)
    {
        this.requestBuilder.addHeader(name, value);
        return this;
    }

    /**
     * Parameters are not placed in the body once this is set, because buildRequestBody keeps the
     * preset body.
     */
    public ApiRequest setJsonArrayBody(final JSONArray jsonArray)
    {
        this.requestBody = RequestBody.create(jsonArray.toString(), ApiHttpClient.jsonMediaType);
        return this;
    }

    /**
     * At build time, parameters are merged into this object through buildJsonBody.
     */
    public ApiRequest setJsonBody(final JSONObject jsonObject)
    {
        this.jsonBody = jsonObject;
        this.contentType = "application/json";
        return this;
    }

    /**
     * Replaces any earlier listener, so the last callback setter called wins.
     */
    public ApiRequest setArrayCallback(final ArrayCallback callback)
    {
        this.expectJson = true;
        this.responseListener = (isResponseOK, response, isHandled) -> ApiRequest.this.deliverArrayResponse(callback, isResponseOK, response, isHandled);
        return this;
    }

    public ApiRequest setObjectCallback(final ObjectCallback callback)
    {
        this.expectJson = true;
        this.responseListener = (isResponseOK, response, isHandled) -> ApiRequest.this.deliverObjectResponse(callback, isResponseOK, response, isHandled);
        return this;
    }

    /**
     * The key receives a timestamp only on successful responses.
     */
    public ApiRequest setCacheKey(final String cacheKey)
    {
        this.cacheKey = cacheKey;
        return this;
    }
}
