package instagram.photo.video.downloader.repost.insta.hashtags

import android.util.Base64
import android.util.Log

import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm

import java.security.GeneralSecurityException
import java.security.Key
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Date
import java.util.concurrent.TimeUnit

class RSATokenGenerator {


    val TAG = "RSATokenGenerator"

    @Throws(GeneralSecurityException::class)
    private fun getPrivateKey(): PrivateKey {
        val keyFactory = KeyFactory.getInstance("RSA")
        val keyBytes =
            Base64.decode("YOUR_PRIVATE_KEY_BASE64", Base64.DEFAULT)
        val keySpec = PKCS8EncodedKeySpec(keyBytes)
        return keyFactory.generatePrivate(keySpec)
    }

    @Throws(GeneralSecurityException::class)
    private fun getPrivateKeyUser(): PrivateKey {
        val keyFactory = KeyFactory.getInstance("RSA")
        val keyBytes =
            Base64.decode("YOUR_USER_PRIVATE_KEY_BASE64", Base64.DEFAULT)
        val keySpec = PKCS8EncodedKeySpec(keyBytes)
        return keyFactory.generatePrivate(keySpec)
    }

    fun getJwtToken(): String {
        val sharedPrefUtil = SharedPrefUtil.getInstance()!!
        Log.d(TAG, "getJwtToken: device id " + sharedPrefUtil.getString("DEVICE_ID"))
        val lifetimeMillis = TimeUnit.MINUTES.toMillis(120L)
        val issuedAt = System.currentTimeMillis()
        val nowDate = Date(issuedAt)
        val expiration = Date(issuedAt + lifetimeMillis)
        val iatTime = sharedPrefUtil.getLong("IAT")!!
        var token = sharedPrefUtil.getString("JWT_TOKEN", "")
        val diff = issuedAt - iatTime
        Log.d("456__", "prevIAT " + iatTime + " nowActual " + issuedAt + " diff " + diff)
        Log.d("456__", "getJwtToken: " + (diff > 50*60*1000))
        // Reuse the cached token until it is older than 50 minutes
        if (diff > (50 * 60 * 1000)) {
            var privateKey: Key? = null
            try {
                privateKey = getPrivateKey()
            } catch (e: GeneralSecurityException) {
                e.printStackTrace()
            }
            if (privateKey == null) {
                return token
            }
            token = Jwts.builder()
                .claim("device_id", sharedPrefUtil.getString("DEVICE_ID", ""))
                .claim("package_id", "story.reels.video.downloader")
                .claim("country", sharedPrefUtil.getString("COUNTRY", ""))
                .claim("version", 15)
                .claim("platform", "Android")
                .setIssuedAt(nowDate)
                .setExpiration(expiration)
                .signWith(privateKey, SignatureAlgorithm.RS256)
                .setAudience("instore")
                .compact()
            sharedPrefUtil.saveString("JWT_TOKEN", token)
            sharedPrefUtil.saveLong("IAT", issuedAt)
        }
        return token
    }

    fun getJwtTokenUserCred(): String {
        val sharedPrefUtil = SharedPrefUtil.getInstance()!!
        Log.d(TAG, "getJwtToken: device id " + sharedPrefUtil.getString("DEVICE_ID"))
        val lifetimeMillis = TimeUnit.MINUTES.toMillis(120L)
        val issuedAt = System.currentTimeMillis()
        val nowDate = Date(issuedAt)
        val expiration = Date(issuedAt + lifetimeMillis)
        val iatTime = sharedPrefUtil.getLong("IAT_USER")!!
        var token = sharedPrefUtil.getString("JWT_TOKEN_USER", "")
        val diff = issuedAt - iatTime
        Log.d("456__", "prevIAT " + iatTime + " nowActual " + issuedAt + " diff " + diff)
        Log.d("456__", "getJwtToken: " + (diff > 50*60*1000))
        // Reuse the cached token until it is older than 50 minutes
        if (diff > (50 * 60 * 1000)) {
            var privateKey: Key? = null
            try {
                privateKey = getPrivateKeyUser()
            } catch (e: GeneralSecurityException) {
                e.printStackTrace()
            }
            if (privateKey == null) {
                return token
            }
            token = Jwts.builder()
                .claim("device_id", sharedPrefUtil.getString("DEVICE_ID", ""))
                .claim("package_id", "story.reels.video.downloader")
                .claim("country", sharedPrefUtil.getString("COUNTRY", ""))
                .claim("version", 15)
                .claim("platform", "Android")
                .setIssuedAt(nowDate)
                .setExpiration(expiration)
                .signWith(privateKey, SignatureAlgorithm.RS256)
                .setAudience("app-sessions")
                .compact()
            sharedPrefUtil.saveString("JWT_TOKEN_USER", token)
            sharedPrefUtil.saveLong("IAT_USER", issuedAt)
        }
        return token
    }

    fun getHashTagAnalysisJwtToken(caption: String): String {
        val sharedPrefUtil = SharedPrefUtil.getInstance()!!
        Log.d(TAG, "getJwtToken: device id " + sharedPrefUtil.getString("DEVICE_ID"))
        val lifetimeMillis = TimeUnit.MINUTES.toMillis(120L)
        val issuedAt = System.currentTimeMillis()
        val nowDate = Date(issuedAt)
        val expiration = Date(issuedAt + lifetimeMillis)
        val iatTime = sharedPrefUtil.getLong("IAT")!!
        var token = sharedPrefUtil.getString("JWT_TOKEN", "")
        val diff = issuedAt - iatTime
        Log.d("456__", "prevIAT " + iatTime + " nowActual " + issuedAt + " diff " + diff)
        Log.d("456__", "getJwtToken: " + (diff > 50*60*1000))
        // Reuse the cached token until it is older than 50 minutes
        if (diff > (50 * 60 * 1000)) {
            var privateKey: Key? = null
            try {
                privateKey = getPrivateKey()
            } catch (e: GeneralSecurityException) {
                e.printStackTrace()
            }
            if (privateKey == null) {
                return token
            }
            token = Jwts.builder()
                .claim("device_id", sharedPrefUtil.getString("DEVICE_ID", ""))
                .claim("caption", caption)
                .setIssuedAt(nowDate)
                .setExpiration(expiration)
                .signWith(privateKey, SignatureAlgorithm.RS256)
                .compact()
            sharedPrefUtil.saveString("JWT_TOKEN", token)
            sharedPrefUtil.saveLong("IAT", issuedAt)
        }
        return token
    }
}
