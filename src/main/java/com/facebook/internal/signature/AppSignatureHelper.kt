/*
 * Builds one string from the app's signing certificates: each is SHA-1 hashed, Base64 encoded and
 * joined with colons. A failed package lookup or digest yields an empty string.
 */
package com.facebook.internal.signature

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object AppSignatureHelper {
    @JvmStatic
    fun getSignatureHash(ctx: Context): String {
        val sigHash = StringBuilder()
        try {
            val packageInfo = ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)
            val sigs = packageInfo.signatures

            val digest = MessageDigest.getInstance("SHA1")
            for (sig in sigs.orEmpty()) {
                digest.update(sig.toByteArray())
                // digest() also resets the digest, so each hash covers one signature only. Two
                // signatures give "A:B" once the last colon is cut.
                sigHash.append(Base64.encodeToString(digest.digest(), Base64.DEFAULT))
                sigHash.append(":")
            }
            // Remove the last ":"
            if (sigHash.isNotEmpty()) {
                sigHash.setLength(sigHash.length - 1)
            }

        } catch (e: PackageManager.NameNotFoundException) {
            return ""
        } catch (e: NoSuchAlgorithmException) {
            return ""
        }

        return sigHash.toString()
    }
}
