/*
 * Fetches a timestamp from a time server over HTTP and returns it as a Long. fetchServerTime sends
 * a GET request through the shared SyncClient client and rejects any status other than 200. It
 * then streams the body into Response.fromJson, which keeps only the "ms" field. If the field is
 * missing, the !! in fromJson throws a NullPointerException; a value of zero becomes an
 * IOException.
 */
package software.pelterel.kindersicherung.clock

import android.util.JsonReader
import okhttp3.Request
import software.pelterel.kindersicherung.sync.SyncClient
import java.io.IOException

object TimeApi {
    data class Response(val timestamp: Long) {
        companion object {
            /**
             * Unknown keys are skipped, so extra fields in the reply do not break parsing; a
             * repeated "ms" key keeps the last value.
             */
            fun fromJson(reader: JsonReader): Response {
                reader.beginObject()

                var timestamp: Long? = null

                while(reader.hasNext()) {
                    when(reader.nextName()) {
                        "ms" -> timestamp = reader.nextLong()
                        else -> reader.skipValue()
                    }
                }

                reader.endObject()

                return Response(timestamp = timestamp!!)
            }
        }
    }

    /**
     * The time server; the system property points runs and tests at a stand-in.
     */
    private val clockUrl: String
        get() = System.getProperty("kindersicherung.clock.url", "https://clock.example/now")

    fun fetchServerTime(): Long {
        val client = SyncClient.client

        val req = Request.Builder()
                .url(clockUrl)
                .get()
                .build()

        // execute blocks until the response arrives, so on Android this must run off the main
        // thread.
        val response = client.newCall(req).execute()

        when(response.code()) {
            200 -> Unit
            else -> {
                // The response is closed before throwing, which releases the connection; code and
                // message still come from the already-read status line.
                response.close()
                throw IOException("server reported ${response.code()}: ${response.message()}")
            }
        }

        // use closes the reader, and with it the body, on both the return path and the throw path.
        response.body()!!.charStream().use {
            val resp = Response.fromJson(JsonReader(it))

            if(resp.timestamp == 0L)
                throw IOException("server returned invalid data")

            return resp.timestamp
        }
    }
}
