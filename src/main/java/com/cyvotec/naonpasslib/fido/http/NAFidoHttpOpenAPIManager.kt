/*
 * Sends registration, authentication, deregistration, facet-ID and authenticator-list requests as
 * JSON POSTs on background tasks and reports each outcome to a listener. Every public request
 * method stores the listener and request type on the manager, then starts one task with the URL
 * and body. The task's doInBackground posts, records the HTTP status, turns the body into a typed
 * response with Gson, fills the shared ResponseInfo, and returns "0" or "99". Its onPostExecute
 * then calls the success or error callback. Requests on one manager should run one at a time,
 * because a later call replaces the listener, type, result and response that an earlier task reads
 * when it finishes.
 */
package com.cyvotec.naonpasslib.fido.http

import com.google.gson.Gson
import com.cyvotec.naonpasslib.fido.NAAppPassManager.NAAppPassAuthenticatorResult
import com.cyvotec.naonpasslib.fido.NAAppPassManager.NAAppPassResult
import com.cyvotec.naonpasslib.fido.common.NAFidoLog
import com.cyvotec.naonpasslib.fido.common.NAFidoLog.log
import com.cyvotec.naonpasslib.fido.common.getJsonStringData
import com.cyvotec.naonpasslib.fido.gson.response.BaseResponse
import com.cyvotec.naonpasslib.fido.gson.response.RespAuthenticator
import com.cyvotec.naonpasslib.fido.gson.response.ResponseAuthResp
import com.cyvotec.naonpasslib.fido.gson.response.ResponseDeReg
import com.cyvotec.naonpasslib.fido.gson.response.ResponseFacetIDs
import com.cyvotec.naonpasslib.fido.gson.response.ResponseRegAndAuth
import com.cyvotec.naonpasslib.fido.gson.response.ResponseRegResp
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Response as OkHttpResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the state that all task classes below read and write: one response object, one
 * ResponseInfo, one result code, one listener and one request type per manager instance.
 */
class NAFidoHttpOpenAPIManager {

    companion object {
        /**
         * Content type sent with every post in this class. FORM is declared alongside it, but each
         * task here posts with JSON.
         */
        val JSON = "application/json; charset=utf-8".toMediaType();
        val FORM = "application/x-www-form-urlencoded".toMediaType();
    }

    /**
     * Each task assigns this at the very start of doInBackground, before any read, so
     * onPostExecute always has a value even when the request fails.
     */
    private lateinit var mBaseResponse: BaseResponse
    /**
     * Set by each public request method and read in onPostExecute, so it is the callback target
     * for whichever request was started last.
     */
    private var mHttpRequestListener: HttpConnectionListener? = null
    /**
     * Echoed back to the listener so the caller can tell which request finished; ATFacetIDLists
     * maps it onto a fixed set of codes.
     */
    private var requestType: Int = 0
    /**
     * One ResponseInfo is reused for every request and never recreated. Fields a task does not
     * write keep values from earlier requests; for example, ATDeReg does not touch token, so the
     * token from an earlier authentication stays.
     */
    private val mResponseInfo: ResponseInfo = ResponseInfo()
    /**
     * "0" means success and "99" means failure; each task resets it to "0" before posting and
     * returns it from doInBackground.
     */
    private var result: String = ""

    /**
     * url and body become arg[0] and arg[1] in the task; the listener later receives the result
     * through the three-argument callbacks.
     */
    fun requtestReg(type: Int, url: String, body: String, listener: HttpConnectionListener) {
        this.mHttpRequestListener = listener
        this.requestType = type
        ATReg().execute(url, body)
    }

    fun requtestFacetIDLists(type: Int, url: String, body: String, listener: HttpConnectionListener) {
        this.mHttpRequestListener = listener
        this.requestType = type
        ATFacetIDLists().execute(url, body)
    }

    /**
     * resultListener is not used here; it is handed to the task and passed through unchanged as
     * the last argument of the listener's callbacks.
     */
    fun requtestRegResponse(type: Int, url: String, body: String, listener: HttpConnectionListener, resultListener: NAAppPassResult? = null) {
        this.mHttpRequestListener = listener
        this.requestType = type
        ATRegResponse(this, resultListener).execute(url, body)
    }

    fun requtestAuth(type: Int, url: String, body: String, listener: HttpConnectionListener) {
        this.mHttpRequestListener = listener
        this.requestType = type
        ATAuth().execute(url, body)
    }

    fun requtestAuthResponse(type: Int, url: String, body: String, listener: HttpConnectionListener, resultListener: NAAppPassResult? = null) {
        this.mHttpRequestListener = listener
        this.requestType = type
        ATAuthResponse(this, resultListener).execute(url, body)
    }

    fun requtestDeReg(type: Int, url: String, body: String, listener: HttpConnectionListener, resultListener: NAAppPassResult? = null) {
        this.mHttpRequestListener = listener
        this.requestType = type
        ATDeReg(this, resultListener).execute(url, body)
    }

    /**
     * Unlike the other requests, the result is reported through two-argument callbacks that carry
     * only the ResponseInfo and resultListener, with no request type or response object.
     */
    fun getAuthenticators(type: Int, url: String, body: String, listener: HttpConnectionListener, resultListener: NAAppPassAuthenticatorResult? = null) {
        this.mHttpRequestListener = listener
        this.requestType = type
        ATGetAuthenticators(this, resultListener).execute(url, body)
    }

    /**
     * Inner class, so result, mBaseResponse and mResponseInfo here refer directly to the enclosing
     * manager's fields.
     */
    private inner class ATReg : NAFidoHttpAsyncTaskBase() {

        override fun doInBackground(vararg arg: String): String {
            NAFidoLog.logT("NAFidoHttpOpenAPIManager ATReg doInBackground()")
            // Resetting first means a failed request still passes a non-null ResponseRegAndAuth to
            // the error callback instead of the previous request's response.
            result = "0"
            mBaseResponse = ResponseRegAndAuth()

            try {
                val requestUrl = arg[0]
                val requestObject = arg[1]
                val response: OkHttpResponse = post(requestUrl, JSON, requestObject)

                mResponseInfo.statusCode = response.code
                log(">>> response.code() = " + response.code)

                // Only HTTP 200 counts as a transport success. Any other code, such as 404, ends
                // up as resultCode "99", while the real code stays in statusCode.
                if (response.code == 200) {
                    // responseString is a field of NAFidoHttpAsyncTaskBase; the body is read once
                    // here and used for both the Gson parse and parseRegData.
                    responseString = response.body?.string()
                    val responseParam = Gson().fromJson(responseString, ResponseRegAndAuth::class.java)
                    mBaseResponse = responseParam

                    // The Gson object is kept for the callback, but resultCode, token and policy
                    // lists come from parseRegData's own pass over the raw JSON. A JSONException
                    // from it is handled by the catch below.
                    parseRegData(mResponseInfo, responseString ?: "")

                    // A 200 reply can still fail. If the server sends result "1", this returns
                    // "99", but resultCode keeps the server's "1" for the listener to inspect.
                    if (!mResponseInfo.resultCode.equals("0")) {
                        result = "99"
                    }
                } else {
                    mResponseInfo.resultCode = "99"
                    result = "99"
                }
            } catch (e: Exception) {
                log(">>> $e")
                result = "99"
                mResponseInfo.resultCode = "99"
                mResponseInfo.resultMsg = e.toString()
            }
            return result
        }

        /**
         * Decides on the string returned from doInBackground; the same ResponseInfo and response
         * object go to either callback.
         */
        override fun onPostExecute(s: String) {
            if (s == "0") {
                mHttpRequestListener?.onHttpRequestSuccess(mResponseInfo, requestType, mBaseResponse)
            } else {
                mHttpRequestListener?.onHttpRequestError(mResponseInfo, requestType, mBaseResponse)
            }
        }
    }

    private inner class ATFacetIDLists : NAFidoHttpAsyncTaskBase() {

        override fun doInBackground(vararg arg: String): String {
            NAFidoLog.logT("NAFidoHttpOpenAPIManager ATFacetIDLists doInBackground()")
            result = "0"
            mBaseResponse = ResponseFacetIDs()

            try {
                val requestUrl = arg[0]
                val requestObject = arg[1]

                var response: OkHttpResponse = post(requestUrl, JSON, requestObject)

                mResponseInfo.statusCode = response.code
                log(">>> response.code = " + response.code)

                if (response.code == 200) {
                    responseString = response.body?.string()
                    val responseData: ResponseFacetIDs = Gson().fromJson(responseString, ResponseFacetIDs::class.java)
                    mBaseResponse = responseData

                    // An empty or null body becomes "", which makes JSONObject throw; the catch
                    // then reports "99".
                    val responseJsonParam = JSONObject(responseString ?: "")

                    // 결과값 추출
                    mResponseInfo.resultCode = responseData.result
                    mResponseInfo.resultMsg = responseData.resultMsg

                    // trustedFacets, its ids array and version are all required. If any is
                    // missing, getJSONObject, getJSONArray or getString throws and the request is
                    // reported as an error.
                    val temp = responseJsonParam.getJSONObject("trustedFacets")
                    val ids = temp.getJSONArray("ids")
                    val version = temp.getString("version")

                    mResponseInfo.version = version

                    // Cleared before filling so the list holds only this response's ids and not
                    // those of an earlier facet request.
                    mResponseInfo.trustedIdList.clear()
                    val count1 = ids.length()
                    for (index in 0 until count1) {
                        mResponseInfo.trustedIdList.add(ids.getString(index))
                    }
                    log(">>> " + mResponseInfo.trustedIdList.toString())

                    if (!mResponseInfo.resultCode.equals("0")) {
                        result = "99"
                    }
                } else {
                    mResponseInfo.resultCode = "99"
                    result = "99"
                }
            } catch (e: Exception) {
                log(">>> $e")
                result = "99"
                mResponseInfo.resultCode = "99"
                mResponseInfo.resultMsg = e.toString()
            }
            return result
        }

        override fun onPostExecute(s: String) {
            if (s == "0") {
                // Only request types 1 and 5 are echoed back as given; any other value is reported
                // as 9999. For example, a call with type 3 reaches the listener with 9999.
                if (requestType == 1) {
                    mHttpRequestListener?.onHttpRequestSuccess(mResponseInfo, 1, mBaseResponse)
                } else if (requestType == 5) {
                    mHttpRequestListener?.onHttpRequestSuccess(mResponseInfo, 5, mBaseResponse)
                } else {
                    mHttpRequestListener?.onHttpRequestSuccess(mResponseInfo, 9999, mBaseResponse)
                }
            } else {
                if (requestType == 1) {
                    mHttpRequestListener?.onHttpRequestError(mResponseInfo, 1, mBaseResponse)
                } else if (requestType == 5) {
                    mHttpRequestListener?.onHttpRequestError(mResponseInfo, 5, mBaseResponse)
                } else {
                    mHttpRequestListener?.onHttpRequestError(mResponseInfo, 9999, mBaseResponse)
                }
            }
        }
    }

    /**
     * A nested class rather than an inner one, so it reaches the manager's private fields through
     * owner. Its own listener is the per-call result callback forwarded to the manager's listener.
     */
    private class ATRegResponse(private val owner: NAFidoHttpOpenAPIManager, var listener: NAAppPassResult?) : NAFidoHttpAsyncTaskBase() {

        override fun doInBackground(vararg arg: String): String {
            NAFidoLog.logT("NAFidoHttpOpenAPIManager ATRegResponse doInBackground()")
            owner.result = "0"
            // Placeholder so the error callback receives a ResponseRegResp even if the post
            // throws.
            owner.mBaseResponse = ResponseRegResp()

            try {
                val requestUrl = arg[0]
                val requestObject = arg[1]

                var response: OkHttpResponse = post(requestUrl, JSON, requestObject)

                owner.mResponseInfo.statusCode = response.code
                log(">>> response.code = " + response.code)

                if (response.code == 200) {
                    responseString = response.body?.string()
                    owner.mBaseResponse = Gson().fromJson(responseString, ResponseRegResp::class.java)
                    // The cast matches the type Gson was asked for on the line above; result and
                    // resultMsg are copied out of it into the shared ResponseInfo.
                    owner.mResponseInfo.resultCode = (owner.mBaseResponse as ResponseRegResp).result
                    owner.mResponseInfo.resultMsg = (owner.mBaseResponse as ResponseRegResp).resultMsg

                    // HTTP 200 with a server result other than "0" is still reported through
                    // onHttpRequestError.
                    if (owner.mResponseInfo.resultCode != "0") {
                        owner.result = "99"
                    }
                } else {
                    owner.mResponseInfo.resultCode = "99"
                    owner.result = "99"
                }
            } catch (e: Exception) {
                log(">>> $e")
                owner.result = "99"
                owner.mResponseInfo.resultCode = "99"
                owner.mResponseInfo.resultMsg = e.toString()
            }
            return owner.result
        }

        override fun onPostExecute(s: String) {
            if (s == "0") {
                // Forwards listener so the manager's listener can pass the outcome on to the
                // original caller's result callback.
                owner.mHttpRequestListener?.onHttpRequestSuccess(owner.mResponseInfo, owner.requestType, owner.mBaseResponse, listener)
            } else {
                owner.mHttpRequestListener?.onHttpRequestError(owner.mResponseInfo, owner.requestType, owner.mBaseResponse, listener)
            }
        }
    }

    /**
     * Follows the same path as ATReg: it uses the same response type and the same parseRegData
     * pass, so policy lists and token are refreshed from the authentication reply.
     */
    private inner class ATAuth : NAFidoHttpAsyncTaskBase() {

        override fun doInBackground(vararg arg: String): String {
            NAFidoLog.logT("NAFidoHttpOpenAPIManager ATAuth doInBackground()")
            result = "0"
            mBaseResponse = ResponseRegAndAuth()

            try {
                val requestUrl = arg[0]
                val requestObject = arg[1]

                var response: OkHttpResponse = post(requestUrl, JSON, requestObject)

                mResponseInfo.statusCode = response.code
                log(">>> response.code = " + response.code)

                if (response.code == 200) {
                    responseString = response.body?.string()
                    val responseParam = Gson().fromJson(responseString, ResponseRegAndAuth::class.java)
                    mBaseResponse = responseParam

                    // Overwrites resultCode, resultMsg, appID, token and loginIdType; the policy
                    // lists change only if the reply has a policy object.
                    parseRegData(mResponseInfo, responseString ?: "")

                    if (!mResponseInfo.resultCode.equals("0")) {
                        result = "99"
                    }
                } else {
                    mResponseInfo.resultCode = "99"
                    result = "99"
                }
            } catch (e: Exception) {
                log(">>> $e")
                result = "99"
                mResponseInfo.resultCode = "99"
                mResponseInfo.resultMsg = e.toString()
            }
            return result
        }

        override fun onPostExecute(s: String) {
            if (s == "0") {
                mHttpRequestListener?.onHttpRequestSuccess(mResponseInfo, requestType, mBaseResponse)
            } else {
                mHttpRequestListener?.onHttpRequestError(mResponseInfo, requestType, mBaseResponse)
            }
        }
    }

    /**
     * Like ATRegResponse, it reaches the manager through owner and forwards its per-call result
     * callback.
     */
    private class ATAuthResponse(private val owner: NAFidoHttpOpenAPIManager, var listener: NAAppPassResult?) : NAFidoHttpAsyncTaskBase() {

        override fun doInBackground(vararg arg: String): String {
            NAFidoLog.logT("NAFidoHttpOpenAPIManager ATAuthResponse doInBackground()")
            owner.result = "0"
            owner.mBaseResponse = ResponseAuthResp()

            try {
                val requestUrl = arg[0]
                val requestObject = arg[1]

                var response: OkHttpResponse = post(requestUrl, JSON, requestObject)

                owner.mResponseInfo.statusCode = response.code
                log(">>> response.code = " + response.code)

                if (response.code == 200) {
                    responseString = response.body?.string()
                    owner.mBaseResponse = Gson().fromJson(responseString, ResponseAuthResp::class.java)
                    owner.mResponseInfo.resultCode = (owner.mBaseResponse as ResponseAuthResp).result
                    owner.mResponseInfo.resultMsg = (owner.mBaseResponse as ResponseAuthResp).resultMsg
                    // Replaces any token stored by an earlier ATReg or ATAuth request with the one
                    // from this reply, which can be null if the reply lacks it.
                    owner.mResponseInfo.token = (owner.mBaseResponse as ResponseAuthResp).token

                    if (!owner.mResponseInfo.resultCode.equals("0")) {
                        owner.result = "99"
                    }
                } else {
                    owner.mResponseInfo.resultCode = "99"
                    owner.result = "99"
                }
            } catch (e: Exception) {
                log(">>> $e")
                owner.result = "99"
                owner.mResponseInfo.resultCode = "99"
                owner.mResponseInfo.resultMsg = e.toString()
            }
            return owner.result
        }

        override fun onPostExecute(s: String) {
            if (s == "0") {
                owner.mHttpRequestListener?.onHttpRequestSuccess(owner.mResponseInfo, owner.requestType, owner.mBaseResponse, listener)
            } else {
                owner.mHttpRequestListener?.onHttpRequestError(owner.mResponseInfo, owner.requestType, owner.mBaseResponse, listener)
            }
        }

    }

    /**
     * Same flow as ATRegResponse, but it parses into ResponseDeReg and copies only result and
     * resultMsg.
     */
    private class ATDeReg(private val owner: NAFidoHttpOpenAPIManager, var listener: NAAppPassResult?) : NAFidoHttpAsyncTaskBase() {

        override fun doInBackground(vararg arg: String): String {
            NAFidoLog.logT("NAFidoHttpOpenAPIManager ATDeReg doInBackground()")
            owner.result = "0"
            owner.mBaseResponse = ResponseDeReg()

            try {
                val requestUrl = arg[0]
                val requestObject = arg[1]

                var response: OkHttpResponse = post(requestUrl, JSON, requestObject)

                owner.mResponseInfo.statusCode = response.code
                log(">>> response.code = " + response.code)

                if (response.code == 200) {
                    responseString = response.body?.string()
                    // Gson builds the typed reply. The casts on the next two lines assume this
                    // succeeded, and a failure from either goes to the catch.
                    owner.mBaseResponse = Gson().fromJson(responseString, ResponseDeReg::class.java)
                    owner.mResponseInfo.resultCode = (owner.mBaseResponse as ResponseDeReg).result
                    owner.mResponseInfo.resultMsg = (owner.mBaseResponse as ResponseDeReg).resultMsg

                    if (!owner.mResponseInfo.resultCode.equals("0")) {
                        owner.result = "99"
                    }
                } else {
                    owner.mResponseInfo.resultCode = "99"
                    owner.result = "99"
                }
            } catch (e: Exception) {
                log(">>> $e")
                owner.result = "99"
                owner.mResponseInfo.resultCode = "99"
                owner.mResponseInfo.resultMsg = e.toString()
            }
            return owner.result
        }

        override fun onPostExecute(s: String) {
            if (s == "0") {
                owner.mHttpRequestListener?.onHttpRequestSuccess(owner.mResponseInfo, owner.requestType, owner.mBaseResponse, listener)
            } else {
                owner.mHttpRequestListener?.onHttpRequestError(owner.mResponseInfo, owner.requestType, owner.mBaseResponse, listener)
            }
        }
    }

    /**
     * Reports through the two-argument callbacks and fills ResponseInfo's authenticators and
     * fidoAAIDs lists from the raw JSON instead of from the Gson object.
     */
    private class ATGetAuthenticators(private val owner: NAFidoHttpOpenAPIManager, var listener: NAAppPassAuthenticatorResult?) : NAFidoHttpAsyncTaskBase() {

        override fun doInBackground(vararg arg: String): String {
            NAFidoLog.logT("NAFidoHttpOpenAPIManager ATGetAuthenticators doInBackground()")
            owner.result = "0"
            // A plain BaseResponse is enough because the lists are read from the raw JSON below,
            // not from the Gson object.
            owner.mBaseResponse = BaseResponse()

            try {
                val requestUrl = arg[0]
                val requestObject = arg[1]

                var response: OkHttpResponse = post(requestUrl, JSON, requestObject)

                owner.mResponseInfo.statusCode = response.code
                log(">>> response.code = " + response.code)

                if (response.code == 200) {
                    responseString = response.body?.string()
                    val responseData: BaseResponse = Gson().fromJson(responseString, BaseResponse::class.java)
                    owner.mBaseResponse = responseData

                    val respauthenticators: ArrayList<RespAuthenticator> = ArrayList()
                    val authenticatorsString: ArrayList<String> = ArrayList()

                    val responseJsonParam = JSONObject(responseString ?: "")

                    // Starting from an empty array means a missing or null authenticators key
                    // gives an empty list instead of throwing.
                    var authenticators = JSONArray()
                    if (!responseJsonParam.isNull("authenticators")) {
                        authenticators = responseJsonParam.getJSONArray("authenticators")
                    }

                    var fidoAAIDs = JSONArray()
                    if (!responseJsonParam.isNull("fidoAAIDs")) {
                        fidoAAIDs = responseJsonParam.getJSONArray("fidoAAIDs")
                    }

                    // Result fields are read from the raw JSON with the getJsonStringData
                    // extension, not from the Gson object parsed above.
                    owner.mResponseInfo.resultCode = responseJsonParam.getJsonStringData("result")
                    owner.mResponseInfo.resultMsg = responseJsonParam.getJsonStringData("resultMsg")

                    for (i in 0 until authenticators.length()) {
                        // Each element must be a JSON object; anything else makes the cast throw,
                        // and the whole request is reported as "99".
                        val json_object = authenticators.get(i) as JSONObject
                        // A null or absent keyID or aaID becomes an empty string, so an element
                        // {"aaID":"x"} gives RespAuthenticator("", "x").
                        val authenticator = RespAuthenticator(
                                if (json_object.isNull("keyID")) "" else json_object.getString("keyID"),
                                if (json_object.isNull("aaID")) "" else json_object.getString("aaID"))
                        respauthenticators.add(authenticator)
                    }

                    for (i in 0 until fidoAAIDs.length()) {
                        val json_object = fidoAAIDs.getString(i)
                        authenticatorsString.add(json_object)
                    }

                    NAFidoLog.log(">>> authenticators = $respauthenticators")
                    NAFidoLog.log(">>> fidoAAIDs = $authenticatorsString")

                    // Assigns new lists instead of clearing the old ones, so a list handed out by
                    // an earlier callback keeps its old contents.
                    owner.mResponseInfo.authenticators = respauthenticators
                    owner.mResponseInfo.fidoAAIDs = authenticatorsString

                    // A server result other than "0" makes the request fail even though both lists
                    // were already stored.
                    if (owner.mResponseInfo.resultCode != "0") {
                        owner.result = "99"
                    }
                } else {
                    owner.mResponseInfo.resultCode = "99"
                    owner.result = "99"
                }
            } catch (e: Exception) {
                log(">>> $e")
                owner.result = "99"
                owner.mResponseInfo.resultCode = "99"
                owner.mResponseInfo.resultMsg = e.toString()
            }
            return owner.result
        }

        /**
         * Uses the two-argument overloads, so this path reports no request type and no response
         * object.
         */
        override fun onPostExecute(s: String) {
            if (s == "0") {
                owner.mHttpRequestListener?.onHttpRequestSuccess(owner.mResponseInfo,  listener)
            } else {
                owner.mHttpRequestListener?.onHttpRequestError(owner.mResponseInfo,  listener)
            }
        }
    }

    /**
     * Public and shared by ATReg and ATAuth. It fills responseInfo from the top-level keys, and
     * from policy only when present. Malformed JSON or a missing required policy key throws
     * JSONException to the caller, whose catch reports "99".
     */
    @Throws(JSONException::class)
    fun parseRegData(responseInfo: ResponseInfo, responseString: String) {
        NAFidoLog.logT("NAFidoHttpOpenAPIManager parseRegData()")

        val responseJsonParam = JSONObject(responseString)

        // 결과값 추출
        responseInfo.resultCode = responseJsonParam.getJsonStringData("result")
        responseInfo.resultMsg = responseJsonParam.getJsonStringData("resultMsg")
        responseInfo.appID = responseJsonParam.getJsonStringData("appID")
        responseInfo.token = responseJsonParam.getJsonStringData("token")

        responseInfo.loginIdType = responseJsonParam.getJsonStringData("loginIdType")

        // 정책값 추출
        if (!responseJsonParam.isNull("policy")) {
            // When policy is present, both accepted and disallowed must be arrays; if either is
            // missing, the method throws before any list is cleared.
            val temp = responseJsonParam.getJSONObject("policy")
            val acceptedAaidList = temp.getJSONArray("accepted")
            val rejectedList = temp.getJSONArray("disallowed")

            var rejectUserIdList: JSONObject? = null
            // disallowed is read by position. Index 0 holds the user-id rejection object and index
            // 1 the UUID one. isNull is true for an index past the end, so a one-element array
            // sets only rejectUserIdList.
            if (!rejectedList.isNull(0)) {
                rejectUserIdList = rejectedList.getJSONObject(0)
            }

            var rejectUUIDList: JSONObject? = null
            if (!rejectedList.isNull(1)) {
                rejectUUIDList = rejectedList.getJSONObject(1)
            }

            // Clearing happens only inside the policy branch; a reply without policy leaves all
            // three lists as the previous request filled them.
            responseInfo.acceptedAaidList.clear()
            responseInfo.rejectUserIdList.clear()
            responseInfo.rejectUUIDList.clear()

            // 정책값 저장
            val count1 = acceptedAaidList.length()
            for (index in 0 until count1) {
                responseInfo.acceptedAaidList.add(acceptedAaidList.getString(index))
            }
            log(">>> acceptedAaidList = " + responseInfo.acceptedAaidList.toString())

            if (rejectUserIdList != null) {
                // rejectUserIds must exist in the object at index 0, otherwise getJSONArray throws
                // and the whole request is reported as an error.
                val array = rejectUserIdList.getJSONArray("rejectUserIds")
                if (array != null) {
                    val count2 = array.length()
                    for (index in 0 until count2) {
                        responseInfo.rejectUserIdList.add(array.getString(index))
                    }
                    log(">>> " + responseInfo.rejectUserIdList.toString())
                }
            }
            if (rejectUUIDList != null) {
                // rejectUUIDs is required in the same way inside the object at index 1; its values
                // go to rejectUUIDList in array order.
                val array = rejectUUIDList.getJSONArray("rejectUUIDs")
                if (array != null) {
                    val count3 = array.length()
                    for (index in 0 until count3) {
                        responseInfo.rejectUUIDList.add(array.getString(index))
                    }
                    log(">>> " + responseInfo.rejectUUIDList.toString())
                }
            }
        }
    }
}
