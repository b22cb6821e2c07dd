/*
 * Signs outgoing requests whose path matches a stored action-token setting by adding an
 * "Action-Token" header. intercept loads the settings from ActionTokenStorage when the cached list
 * is empty. buildParam then strips the server address to get the path, picks the first matching
 * setting, and collects that setting's encrypted fields from the JSON body and the query string.
 * Those values, plus any device_id or user_identity value found, go to
 * TokenUtils.generateActionToken together with the salt. The settings list is mutable state shared
 * by all requests, replaced by intercept when empty or by reloadSettings.
 */
package actiontoken

import android.content.Context

import com.mingle.global.model.ActionTokenSetting

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import java.io.IOException
import java.net.URLDecoder
import java.util.Stack

import okio.Buffer

import org.json.JSONArray
import org.json.JSONObject

import tokens.ActionTokenStorage

import app.helpers.TokenUtils

class ActionTokenInterceptor(private val applicationContext: Context, private val serverAddress: String, private val salt: String): Interceptor {
    /**
     * Empty until the first intercept or reloadSettings; while it stays empty, every request tries
     * to load it again.
     */
    private var actionTokenSettings: List<ActionTokenSetting> = ArrayList()

    // Collects the values of the setting's encrypted fields from the body and the query string, in the setting's order.
    private fun buildParam(serverAddress: String, request: Request, settings: List<ActionTokenSetting>): ActionSettingParam {
        val httpUrl = request.url.toString()
        val qIndex = httpUrl.indexOf("?")
        val params: MutableMap<String, String> = LinkedHashMap()
        var path: String
        var queryString = ""

        if (qIndex >= 0) {
            path = httpUrl.substring(serverAddress.length + 1, qIndex)
            queryString = httpUrl.substring(qIndex + 1)
        } else {
            path = httpUrl.substring(serverAddress.length + 1)
        }

        var dId: String? = null
        // A request with no matching setting gets an all-null param, so intercept sends it
        // unchanged.
        val setting = findSetting(settings, path) ?: return ActionSettingParam(null, null, null, null)
        if (request.body != null) {
            val body = request.body?.let { requestBody ->
                Buffer().let {
                    // Writes the body into a fresh buffer so it can be read as UTF-8 text and
                    // parsed as JSON.
                    requestBody.writeTo(it)
                    parseJsonBody(it.readUtf8(), setting.getEncryptedFields())
                }
            }
            if (body != null) {
                if (body.first != null) {
                    dId = body.first
                }
                params.putAll(body.second)
            }
        }

        // Query values are merged after body values, so for a key present in both the query value
        // wins; a query device_id or user_identity likewise overrides one from the body.
        val body = parseQueryParams(queryString, setting.getEncryptedFields())
        if (body.first != null) {
            dId = body.first
        }
        params.putAll(body.second)
        val decryptParams = ArrayList<String>()
        // Output order follows the setting's field list, not the request, and missing fields
        // become empty strings, so fields ["a","b"] with only b=2 give "/2".
        for(key in setting.getEncryptedFields()) {
            decryptParams.add(params[key] ?: "")
        }
        return ActionSettingParam(setting, path, dId, decryptParams.joinToString("/"))
    }

    /**
     * Returns the first setting whose matches accepts the path, so list order decides between
     * overlapping settings; null if none matches.
     */
    private fun findSetting(actionTokenSettings: List<ActionTokenSetting>, path: String): ActionTokenSetting? {
        for (actionTokenSetting in actionTokenSettings) {
            if (actionTokenSetting.matches(path)) {
                return actionTokenSetting
            }
        }
        return null
    }

    /**
     * Walks the JSON tree with a stack, descending into a nested object only when its key is an
     * encrypted field. Array values are turned to text, sorted and comma-joined, so [3,1] becomes
     * "1,3", and an empty array adds nothing. A later occurrence of the same key overwrites an
     * earlier one. On a parse error the trace is printed and whatever was collected so far is
     * returned.
     */
    private fun parseJsonBody(bodyStr: String, encryptedFields: List<String>): Pair<String?, Map<String, String>> {
        var dId: String? = null
        val map: MutableMap<String, String> = LinkedHashMap()
        try {
            if (bodyStr.length > 0) {
                val jObj = JSONObject(bodyStr)
                val queue = Stack<JSONObject>()
                queue.add(jObj)
                while (!queue.isEmpty()) {
                    val current = queue.pop()
                    val itr = current.keys()
                    while (itr.hasNext()) {
                        val nextKey = itr.next()
                        // device_id or user_identity is taken from any visited level whether or
                        // not it is an encrypted field; the last one seen wins.
                        if ("device_id" == nextKey || "user_identity" == nextKey) {
                            dId = current.get(nextKey).toString()
                        }
                        if (encryptedFields.contains(nextKey)) {
                            if (current.get(nextKey) is JSONArray) {
                                val ja = current.get(nextKey) as JSONArray
                                if (ja.length() > 0) {
                                    val buf = ArrayList<String>()
                                    for (i in 0 until ja.length()) {
                                        buf.add(ja.get(i).toString())
                                    }
                                    buf.sort()
                                    map[nextKey] = buf.joinToString(",")
                                }
                                println(map[nextKey])
                            } else if (current.get(nextKey) is JSONObject) {
                                queue.push(current.get(nextKey) as JSONObject)
                            } else {
                                map[nextKey] = current.get(nextKey).toString()
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return Pair(dId, map)
    }

    private fun parseQueryParams(paramString: String, encryptedFields: List<String>): Pair<String?, Map<String, String>> {
        var dId: String? = null
        val map: MutableMap<String, String> = LinkedHashMap()
        // Pieces without '=' are skipped by the check below.
        val tokens = paramString.split('&')
        val multiMap: MutableMap<String, MutableList<String?>> = LinkedHashMap()
        for (param in tokens) {
            var value: String?
            val eIndex = param.indexOf("=")
            if (eIndex >= 0) {
                var key = URLDecoder.decode(
                    param.subSequence(0, eIndex).toString(),
                    "UTF-8"
                )
                // Strips "[]" so that "ids[]=2&ids[]=1" gathers both values under "ids".
                key = key.replace("[]", "")

                if ("device_id" == key || "user_identity" == key) {
                    // The id is captured before the encrypted-field filter, so it is kept even
                    // when it is not one of the setting's fields.
                    dId = URLDecoder.decode(param.substring(eIndex + 1), "UTF-8")
                }

                if (!encryptedFields.contains(key)) {
                    continue
                }

                if (!multiMap.containsKey(key)) {
                    multiMap[key] = ArrayList()
                }

                value = URLDecoder.decode(param.substring(eIndex + 1), "UTF-8")
                if (value != null) {
                    multiMap[key]?.add(value)
                }
            }
        }
        // Repeated keys are sorted and comma-joined, so the "ids" example above yields "1,2", the
        // same shape the JSON parser gives for arrays.
        for ((key, value) in multiMap) {
            if (value.size > 0) {
                val buf = ArrayList<String>()
                for (item in value) {
                    buf.add(item.toString())
                }
                buf.sort()
                map[key] = buf.joinToString(",")
            }
        }
        return Pair(dId, map)
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // If storage returns null the list stays empty and loading is retried on the next request.
        if (actionTokenSettings.isEmpty()) {
            ActionTokenStorage.load(applicationContext)?.getActionTokens()?.let {
                actionTokenSettings = it
            }
        }
        val settingParam = buildParam(serverAddress, request, actionTokenSettings)
        val tokenSetting = settingParam.getActionToken()
        val newRequest = if (tokenSetting != null) {
            // The signed action string is the setting's action plus "/" plus the request path,
            // e.g. action "like" and path "a/b" give "like/a/b".
            val token = TokenUtils.generateActionToken(salt, tokenSetting.getAction() + "/" + settingParam.getPath(), settingParam.getDeviceId(), settingParam.getParsedData())
            request.newBuilder().addHeader("Action-Token", token).build()
        } else {
            request
        }

        return chain.proceed(newRequest)
    }

    /**
     * Replaces the cached settings from storage; a null load keeps the current list.
     */
    fun reloadSettings() {
        ActionTokenStorage.load(applicationContext)?.getActionTokens()?.let {
            actionTokenSettings = it
        }
    }

    /**
     * Value holder returned by buildParam, where all-null fields mean no setting matched; equals
     * and hashCode compare all four fields.
     */
    class ActionSettingParam(
        private val actionToken: ActionTokenSetting?,
        private val path: String?,
        private val deviceId: String?,
        private val parsedData: String?
    ) {
        fun getActionToken(): ActionTokenSetting? {
            return actionToken
        }

        fun getDeviceId(): String? {
            return deviceId
        }

        fun getParsedData(): String? {
            return parsedData
        }

        fun getPath(): String? {
            return path
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ActionSettingParam) return false

            if (actionToken != other.actionToken) return false
            if (path != other.path) return false
            if (deviceId != other.deviceId) return false
            if (parsedData != other.parsedData) return false

            return true
        }

        override fun hashCode(): Int {
            var result = actionToken?.hashCode() ?: 0
            result = 31 * result + (path?.hashCode() ?: 0)
            result = 31 * result + (deviceId?.hashCode() ?: 0)
            result = 31 * result + (parsedData?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "ActionSettingParam(actionToken=$actionToken, path=$path, deviceId=$deviceId, parsedData=$parsedData)"
        }
    }
}
