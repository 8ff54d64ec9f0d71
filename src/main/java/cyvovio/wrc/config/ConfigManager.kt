/*
 * Keeps one Config in memory, loaded at construction from a JSON file in the app's files
 * directory, and hands it out as an RxJava Single. config() returns the cached value unless there
 * is none or force is set. Otherwise it downloads the remote JSON, parses it, caches it and
 * rewrites the local file, so the next launch starts from the last downloaded copy.
 */
package cyvovio.wrc.config

import android.app.Application

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader

import cyvovio.wrc.WRLog
import cyvovio.wrc.io.network.HttpManager
import cyvovio.wrc.io.network.RequestPackage
import cyvovio.wrc.io.parser.json.ConfigParser
import cyvovio.wrc.io.pojo.Config

class ConfigManager(private val app: Application) {

    private val localConfigPath = "${app.filesDir}/config.json"
    // runs and tests point it at another server with the system property wrc.configUrl
    private val remoteConfigPath = System.getProperty("wrc.configUrl") ?: "https://appsdata.example/data/wrx/android/1_0_1/config.json"
    private val parser = ConfigParser()

    /**
     * Must stay below localConfigPath and parser, because property initializers run in order and
     * getLocalConfig reads both. A null result, as on a first launch with no file yet, sends the
     * first config() call to the network.
     */
    private var config: Config? = getLocalConfig()

    fun config(force: Boolean = false): Single<Config> {

        val cfg = config

        // The cached path emits synchronously on the subscriber's thread, with no schedulers
        // applied.
        return if (cfg != null && !force) Single.create<Config> { emitter ->
            emitter.onSuccess(cfg)
        } else {
            WRLog.d("Config", remoteConfigPath)
            HttpManager(RequestPackage(remoteConfigPath), app.applicationContext)
                .get()
                .map {
                    // If parse returns null, the !! throws inside map, so the Single errors and
                    // neither the cache nor the file changes.
                    parser.parse(it)!!.apply {
                        config = this
                        saveLocalConfig(this)
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    private fun getLocalConfig(): Config? {
        try {
            val file = File(localConfigPath)
            val fileInputStream = FileInputStream(file)
            val inputStreamReader = InputStreamReader(fileInputStream)
            val bufferedReader = BufferedReader(inputStreamReader)
            var line: String? = null
            val stringBuilder = StringBuilder()
            // read the file line by line until the end is reached
            while ({ line = bufferedReader.readLine(); line }() != null) {
                stringBuilder.append(line + "\n")
            }
            fileInputStream.close()

            return parser.parse(stringBuilder.toString())

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun saveLocalConfig(config: Config) {

        val string = parser.toJson(config)

        val file = File(localConfigPath)
        try {
            // FileOutputStream replaces the old file contents; write failures are only printed, so
            // the in-memory config stays updated.
            FileOutputStream(file).use { stream ->
                stream.write(string.toByteArray())
                stream.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
