/*
 * Checks helpers outside the channel: which advertising id provider is chosen, the app signature
 * hash, and the JSON-to-map conversion.
 */
package ru.pelraro.mrgservice

import android.content.pm.Signature
import android.os.Bundle
import android.util.Base64
import com.facebook.internal.signature.AppSignatureHelper
import flutter.mrgs.JsonMapConverter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.pelraro.mrgservice.internal.advertising.AdvertisingIdService
import java.security.MessageDigest
import com.google.android.gms.ads.identifier.AdvertisingIdClient as GmsClient
import com.huawei.hms.ads.identifier.AdvertisingIdClient as HuaweiClient

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun advertisingId() = AdvertisingIdService.getAdvertisingIdInfo(context).id

    @Test
    fun advertisingIdComesFromTheBillingsProviderAndAnInvalidInitKeepsIt() {
        AdvertisingIdService.init(Bundle().apply { putString("billing", "huawei") })
        val huawei = advertisingId()
        assertEquals(HuaweiClient.getAdvertisingIdInfo(context).id, huawei)
        // Changing the "billing" value switches providers, and the two clients are expected to
        // give different ids.
        AdvertisingIdService.init(Bundle().apply { putString("billing", "google") })
        assertEquals(GmsClient.getAdvertisingIdInfo(context).id, advertisingId())
        assertNotEquals(huawei, advertisingId())
        AdvertisingIdService.init(Bundle().apply { putString("billing", "huawei") })
        // A bundle with no billing value leaves the last provider in place, so the Huawei id comes
        // back.
        AdvertisingIdService.init(Bundle())
        assertEquals(huawei, advertisingId())
    }

    @Test
    fun signatureHashJoinsEachCertificatesDigest() {
        val signatures = arrayOf(Signature("0102"), Signature("03"))
        // Replaces the package's signatures, so the helper hashes these two.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signatures = signatures
        // The expected hash is each signature's SHA-1 in Base64 with DEFAULT flags, joined by
        // colons.
        val expected = signatures.joinToString(":") {
            Base64.encodeToString(MessageDigest.getInstance("SHA1").digest(it.toByteArray()), Base64.DEFAULT)
        }
        assertEquals(expected, AppSignatureHelper.getSignatureHash(context))
    }

    @Test
    fun jsonConverterTurnsNestingIntoMapsAndLists() {
        // Nested objects become maps and arrays become lists, including a map inside a list, and
        // JSON null becomes null at both levels.
        assertEquals(mapOf("a" to mapOf("b" to 1), "l" to listOf(mapOf("x" to null), 2, "s"), "n" to null),
            JsonMapConverter.toMap(JSONObject("""{"a":{"b":1},"l":[{"x":null},2,"s"],"n":null}""")))
    }
}
