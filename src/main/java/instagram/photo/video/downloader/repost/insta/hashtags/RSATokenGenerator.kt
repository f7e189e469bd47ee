/*
 * Builds RS256-signed JSON Web Tokens with the JJWT library and caches them in SharedPrefUtil, so
 * repeated calls inside a time window return the stored string. Each of the three public methods
 * reads the current time and compares it with the issue time stored next to its cached token. Only
 * when more than 50 minutes have passed does it decode an embedded PKCS#8 RSA key, sign fresh
 * claims with a 120-minute expiry, and write back both the token and its issue time.
 * SharedPrefUtil.getInstance() must return non-null before any call, because each method applies
 * !! to it.
 */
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

/**
 * Holds no state besides the log tag; all caching lives in shared preferences, so separate
 * instances see and overwrite the same cached tokens.
 */
class RSATokenGenerator {


    val TAG = "RSATokenGenerator"

    /**
     * Decodes a Base64 PKCS#8 blob and turns it into an RSA private key; both getJwtToken and
     * getHashTagAnalysisJwtToken sign with it.
     */
    @Throws(GeneralSecurityException::class)
    private fun getPrivateKey(): PrivateKey {
        val keyFactory = KeyFactory.getInstance("RSA")
        val keyBytes =
            Base64.decode("MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQCHnQ8rbFVBb0kX/KVNYcuaeKGoflVzRL+C1QyWn7A+rP2aNnYFIf2wE6tMsLnPa7P93EFOVSiL6z1sxsr7Gjlgt9f6qfYmYgc7JGfJrLK2QExFzlHFISb4WEQMwtt8pHh8yRVqZYpJIlWInMeRsIhuKP0SfMffMAnbSW4Rs9T+Ed4BXhgujl5va8NuH3q40nEjdPuwUFvGBV3guO5A/42WkA/Zss07ZXOKBJaz+VE5uD9ESTY15GD6PB693DD9Z7Ar9tDD/RqEX/TbJ4s2/5V9KkuvKkWId8uDzpuZreJaNe/H39R3LNR+Kxt5H6KYypA66NT1aaxp97t+aVdnUu8RQeTYPOVXnxQWGgrZTEm0cWzxYg/iqtUooruEPu3Lrws5WFEAU/wBDuZVhrJBLk9wyWJC2L9bP3/jDKwyn6MLGP5MJHG5QL00SeifCSNgs8k8J6pd+mtlR3GoXQUN6hHjRRXBsMI2KQWpsEbjSAi+RYBE34WBQKmNZjKHe3eyha37Ofb9dhdsV+TsRMMeTeOpK/ETP6wCP3B/McnFvA/uMaOShe+tMXr/GWcxZAQ6ucHTI76a2M+p4QVQOz+hzMtlkG7v4JF72LdSNwUNqzitMUSaxUlYsT3OooF6dlE2341BEUBQ8mUFAxEumSQdsoruAjrD5VHGcQg4JrqfeQTyNre3h9qESNBKiTFCiJN2tfMbQY/KM61INipnnqcEhbxI3yF/wspJWazhQoZy/EAxuvWH+CCvEjZ3azFzfXpetVX8SMr7Bh0qRhJA9dufF2bHdJdAGOtFrJHAYrwNLD23/3xtWMZ92p6+gT4q3y5x83mX3Ry+JUs4F0btN7LNExCsyQv8mdUF0MQQYQI/JrWDlBH30YcHfdxcP0AmFMT7NgH2bMRGSyQOGz4bot6qj5osj1295ga53gfr2QKqgdX03QtD4ZrAIz6NBImkOjJJeRqfWHcNfEz18rtpTwteaI+8J+KSK8nr/oTtr+MsLQwmqOYmG+zQioRA+JACppJZln5kMvCI8HwpGZ7aGwyCE+kYNNMLhV6x1JwM8rlh+tq0A1OrpLpfIpUwL0tXleLhiNHsnnDcfuntBDh0Yw0naicRpjpiGRs7VotidcdTG9NeO9q8qV7KzoK4jiQnFCQNAzyF0JXGLWHpzN2Fn0OFR7c9AgAUhapGmSoCr4+1a6uMiqhSBN2ZU5CYZUvEsZBng2E7m/DVZnBZN5z1LJ99K9UWwHtokuNL+wbmMYnA/+FsgItrSQCIAbJE5C83RjdNh2/3ojB9ZHELYmQAf6bnUG5zRaNaAE1L/2pO7eveDgvvzbf4bJJ0getS3qM8XIqdbQ8ESHY31zzWMyg4iWw9o0KaZPEa12joSza64PC6+NX63IzjxNipT8DPdIFm8WoOqxhTSHul15MOYjg/UychuAUv0mUVffStme5hL+XO8CDcErkL3mW802dz+1EYo5Vg4SDC4ykOhyA5UCqtK02ZYPWtPBFt2Bt6Q1QytmYvN6KR//qRhN/gTRYnfph4U67fpZ5LEz8I+2gLQf/sgcCkfqWUaQT6rjvaokYuEC==", Base64.DEFAULT)
        // PKCS8EncodedKeySpec matches the blob's encoding; a blob in another format would make
        // generatePrivate throw InvalidKeySpecException, which is a GeneralSecurityException.
        val keySpec = PKCS8EncodedKeySpec(keyBytes)
        return keyFactory.generatePrivate(keySpec)
    }

    /**
     * Same decoding path as getPrivateKey but with a second blob, used only by
     * getJwtTokenUserCred, so its tokens carry a different signature from the other two methods.
     */
    @Throws(GeneralSecurityException::class)
    private fun getPrivateKeyUser(): PrivateKey {
        val keyFactory = KeyFactory.getInstance("RSA")
        val keyBytes =
            Base64.decode("MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCzJmyFQJ4eBRGB5nkTLHsTZUAypHurSMk3kFefXtcXlkHr5pfvWGwO1FO5h1BQulPyS4yUGuGWRiQHJytKDSjldleIK7FgLJZPNZjkWa6iJTsoCNCsy89+vvarCbBH/WGZTzMeBR4eOMwTT/3Kq8Du5FfM7Gt/Sbb3q0Ed2xr7LGdL79qroS5LC/BcvmhQsNuhdDc2ksePQge7avlz0qGtW2GQZ1wfaQMT8Kq0kSMmHJZyjh0L0p6t/OAbWz7HwaUdTndCKbgY3CJkcgfN7BneTmDMZPFG28MCTeMQWa37GEe5SV34FI6eiIhi3PfIe/8UqdFAT3LSQRnqvO3CvTjDOjIVBDLHpjNQJM7eBYAvwTJ7ACdtkLWzBWw8sk81tFsLjKOWnHfSiv5zme6V8agoOSL8lZ0oUzQx3HPL+bM2E1wujh/DE49wG/PB6JmG5pKq42e6Su1rhAywMTaE4RlnSUs4IiXYen8OPs5xxJLnNCE35p82pu8K6bxzfhHHK92tmczZIBGT2gZl0pSPTyUP1dbujFUROMzFcmgnKGtj3LPE8p6DOkvzCc7MN70COfSYxxO/5Z0aB00BdvXs4j7I6sgghrgBIKBMqalMNeDgdE6rHz4vzfGLvnge75eNdzkO9v8ZKNVwCnibvMXfUbYfZfluAMRHNdyzfLsowMqidBQZUnPbShZ0SKBNmCAaKVtGkmh3T7kKYDMJnek7Mxdu2B5byY4DkOYX/5ilYz+bAysTkFQhH3T4mmVoak2kRP8SAPfmuzmSFShLtZ5OsujRX161c6KT69W/ga4AhZKuoJ1c43B9OItpl9BtbfHcbsG8cSoZ249ZlFMC+b3h20/RAXBf+DCmESpwF9wMabBJsADFzXTmHcfPKrF8ZLpc3dziGWmsEYBUcfmbOWGnZ/5RkYpRQjoQ4CNgPBIiiTQ55WrDuU6FG/6msKDyOj/0TZbzfxyWDe4qYPPr5NGOVZRsx+sO5PZBGuzzQ5VXNLSuRR6xMCfgzrrNfiFizIEGqvXCnsJbyXPDo3YCkgY4izQQ+IXSwRWC5cDvThiboodBXEIb9L0gNnJj4FgR5ThwloLe2su34b9DK5IAQZLHRxi86qpjNEILDN3fjRoFSO8k11lHbYI0B1OtsWs7TsqEWKR0tS7XGT9nrxPYb2VdXGeFJOadl/SpZHC8ZgzHUzf03fG4oBTZMGIsxC/vWinl86qIWgfp6oFRjS45stnAHQHgAG+I/WcrTDVTOPUIXtk5YnSm3YiMeqDS86+w23Lt2UuciRA0MQ7Nh8Zcv5uPJuezrQuTugVwr9NSCX7EaWyViG0XDbXSg6n423MIkSsiENSHADNF/+rCYepb+alyTV/Pv73VJiSpRhCwZnXv+oJ5EUpB5KZuPZvnKiDZCXs8d1Y+TAeU7JSmAgEj6EfYnlrQJYJXYBoaeBA5o3112/gJLCRo2ya8axNtK55PatYezGngLnKwN1Z9vvgHobg4FRBjqLkrRJBtNbFmdrHsdgielKknUNOisJ+UulpNkuPeniYmLdlX3TrJZy6j4N5vPb0KDRIgcfE69O6Vars=", Base64.DEFAULT)
        val keySpec = PKCS8EncodedKeySpec(keyBytes)
        return keyFactory.generatePrivate(keySpec)
    }

    /**
     * Returns the cached token stored under JWT_TOKEN, or signs a new one when the IAT entry is
     * more than 50 minutes old.
     */
    fun getJwtToken(): String {
        val sharedPrefUtil = SharedPrefUtil.getInstance()!!
        Log.d(TAG, "getJwtToken: device id " + sharedPrefUtil.getString("DEVICE_ID"))
        // Tokens get a 120-minute lifetime but are renewed after 50 minutes, so a reused token
        // still has at least 70 minutes before expiry.
        val lifetimeMillis = TimeUnit.MINUTES.toMillis(120L)
        val issuedAt = System.currentTimeMillis()
        val nowDate = Date(issuedAt)
        val expiration = Date(issuedAt + lifetimeMillis)
        val iatTime = sharedPrefUtil.getLong("IAT")!!
        var token = sharedPrefUtil.getString("JWT_TOKEN", "")
        // Worked example: with iatTime 7,000,000 and issuedAt 10,000,000, diff is 3,000,000, which
        // equals 50 × 60 × 1000 rather than exceeding it, so the cached token is returned. One
        // millisecond later, a new token is signed.
        val diff = issuedAt - iatTime
        Log.d("456__", "prevIAT " + iatTime + " nowActual " + issuedAt + " diff " + diff)
        Log.d("456__", "getJwtToken: " + (diff > 50*60*1000))
        // Reuse the cached token until it is older than 50 minutes
        if (diff > (50 * 60 * 1000)) {
            // If decoding the key throws, the stack trace is printed and the method falls back to
            // whatever getString returned for the cache key, leaving both stored entries
            // untouched.
            var privateKey: Key? = null
            try {
                privateKey = getPrivateKey()
            } catch (e: GeneralSecurityException) {
                e.printStackTrace()
            }
            if (privateKey == null) {
                return token
            }
            // The audience "instore" sets this token apart from the user-credential token, which
            // is otherwise built with the same claims.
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
            // Token and issue time are saved together; saving only the token would leave the old
            // IAT, so the next call would re-sign again.
            sharedPrefUtil.saveString("JWT_TOKEN", token)
            sharedPrefUtil.saveLong("IAT", issuedAt)
        }
        return token
    }

    /**
     * Mirrors getJwtToken but keeps its own entries (IAT_USER, JWT_TOKEN_USER), so the two tokens
     * refresh independently of each other.
     */
    fun getJwtTokenUserCred(): String {
        val sharedPrefUtil = SharedPrefUtil.getInstance()!!
        Log.d(TAG, "getJwtToken: device id " + sharedPrefUtil.getString("DEVICE_ID"))
        val lifetimeMillis = TimeUnit.MINUTES.toMillis(120L)
        val issuedAt = System.currentTimeMillis()
        val nowDate = Date(issuedAt)
        val expiration = Date(issuedAt + lifetimeMillis)
        // Reads only the user-specific issue time, so a fresh general token does not postpone
        // renewal of this one.
        val iatTime = sharedPrefUtil.getLong("IAT_USER")!!
        var token = sharedPrefUtil.getString("JWT_TOKEN_USER", "")
        val diff = issuedAt - iatTime
        Log.d("456__", "prevIAT " + iatTime + " nowActual " + issuedAt + " diff " + diff)
        Log.d("456__", "getJwtToken: " + (diff > 50*60*1000))
        // Reuse the cached token until it is older than 50 minutes
        if (diff > (50 * 60 * 1000)) {
            var privateKey: Key? = null
            try {
                // Uses the second key, so this token is signed with a different key from the
                // tokens issued by the other two methods.
                privateKey = getPrivateKeyUser()
            } catch (e: GeneralSecurityException) {
                e.printStackTrace()
            }
            if (privateKey == null) {
                return token
            }
            // Carries the audience "app-sessions"; its claims are otherwise identical to those in
            // getJwtToken.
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

    /**
     * Issues a token bound to one caption; the cache holds only the most recent caption, so
     * alternating between captions signs a new token on every call.
     */
    fun getHashTagAnalysisJwtToken(caption: String): String {
        val sharedPrefUtil = SharedPrefUtil.getInstance()!!
        Log.d(TAG, "getJwtToken: device id " + sharedPrefUtil.getString("DEVICE_ID"))
        val lifetimeMillis = TimeUnit.MINUTES.toMillis(120L)
        val issuedAt = System.currentTimeMillis()
        val nowDate = Date(issuedAt)
        val expiration = Date(issuedAt + lifetimeMillis)
        // When the stored caption differs from the argument, iatTime becomes 0, so diff equals the
        // current epoch milliseconds, far above 3,000,000, and a new token is forced.
        val iatTime = if (sharedPrefUtil.getString("JWT_CAPTION", "") == caption) sharedPrefUtil.getLong("IAT_CAPTION") else 0L
        var token = sharedPrefUtil.getString("JWT_TOKEN_CAPTION", "")
        val diff = issuedAt - iatTime
        Log.d("456__", "prevIAT " + iatTime + " nowActual " + issuedAt + " diff " + diff)
        Log.d("456__", "getJwtToken: " + (diff > 50*60*1000))
        // Reuse the cached token for the same caption until it is older than 50 minutes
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
            // Claims are limited to device_id and caption, with no audience, and are signed with
            // the same key as getJwtToken.
            token = Jwts.builder()
                .claim("device_id", sharedPrefUtil.getString("DEVICE_ID", ""))
                .claim("caption", caption)
                .setIssuedAt(nowDate)
                .setExpiration(expiration)
                .signWith(privateKey, SignatureAlgorithm.RS256)
                .compact()
            // All three entries are written together; JWT_CAPTION must match the token so that the
            // comparison on the next call reuses a token signed for that same caption.
            sharedPrefUtil.saveString("JWT_TOKEN_CAPTION", token)
            sharedPrefUtil.saveLong("IAT_CAPTION", issuedAt)
            sharedPrefUtil.saveString("JWT_CAPTION", caption)
        }
        return token
    }
}
