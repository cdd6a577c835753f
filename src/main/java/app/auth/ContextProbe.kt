/*
 * Answers one context-dependent query per mode. Mode 0 restores a saved login selection, mode 1
 * reports the device country code, and mode 2 points the user to an app update based on how the
 * app was installed. Other modes defer to resolveForContext. Each call reads current state afresh,
 * and no result is kept between calls.
 */
package app.auth

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.telephony.TelephonyManager
import app.brand.AuthProvider
import app.brand.LoginSelection
import app.selfupdate2.InstallSource
import app.selfupdate2.Pending
import app.selfupdate2.SelfUpdater
import app.selfupdate2.Store
import app.util.readSavedType
import app.util.readSavedValue
import app.util.resolveForContext

class ContextProbe(private val mode: Int, private val context: Context) : () -> Any? {
  override fun invoke(): Any? {
    return when (mode) {
      // Returns null when no type was saved. Any exception while reading or parsing it also gives
      // null instead of propagating.
      0 -> try {
        readSavedType(context)?.let { s ->
          LoginSelection(AuthProvider.fromWire(s), readSavedValue(context))
        }
      } catch (e: Exception) {
        null
      }

      1 -> runCatching {
        // The return null leaves invoke itself, because runCatching is inline. A blank SIM country
        // falls back to the network country, so "" and "de" give "DE".
        val tm = context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
          ?: return null
        tm.simCountryIso?.takeIf(String::isNotBlank)
          ?: tm.networkCountryIso?.takeIf(String::isNotBlank)
      }.getOrNull()
        ?.uppercase()

      2 -> {
        val ctx = context
        when (SelfUpdater.installSource()) {
          is Store -> {
            // Walks ContextWrapper base contexts until an Activity turns up. A context that is not
            // a wrapper ends the chain, so act can be null, and then nothing is opened.
            val act = generateSequence(ctx as Context) { (it as? ContextWrapper)?.baseContext }
              .filterIsInstance<Activity>()
              .firstOrNull()
            if (act != null) {
              val pkg = SelfUpdater.installerPackage
              if (pkg != null) {
                val pkgName = act.packageName
                val storeUrl = when (pkg) {
                  "com.android.vending" -> "https://play.google.com/store/apps/details?id=$pkgName"
                  "ru.vk.store" -> "https://apps.rustore.ru/app/$pkgName"
                  "com.huawei.appmarket" -> "appmarket://details?id=$pkgName"
                  "com.sec.android.app.samsungapps" -> "samsungapps://ProductDetail/$pkgName"
                  else -> "market://details?id=$pkgName"
                }
                val rustore = "market://details?id=$pkgName"
                // Пробуем варианты по очереди до первого успешного запуска.
                for ((url, usePackage) in listOf(storeUrl to true, rustore to true, storeUrl to false).distinct()) {
                  val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                  if (usePackage) intent.setPackage(pkg)
                  if (runCatching { act.startActivity(intent) }.isSuccess) break
                }
              }
            }
          }

          is InstallSource.GitHub -> {
            if (SelfUpdater.updateAvailable) {
              // The stored snooze entries are removed before either branch below runs.
              SelfUpdater.prefs().edit().remove("snoozedVersionCode").remove("snoozedAt").apply()
              val state = SelfUpdater.state
              // A pending update whose prompt is hidden is shown again by marking it visible. In
              // every other case, including a prompt that is already visible, a forced update
              // check runs.
              if (state is Pending && !state.promptVisible) {
                SelfUpdater.promptRequested = true
                SelfUpdater.setState(state.copy(promptVisible = true))
              } else {
                SelfUpdater.checkForUpdates(true)
              }
            }
          }

          InstallSource.Other -> Unit
        }
        // Mode 2 always yields Unit, whichever branch ran.
        Unit
      }

      else -> resolveForContext(context)
    }
  }
}
