/*
 * Collects the device's advertising id and limit-ad-tracking flag. It first calls the Play
 * Services advertising id client through reflection, and only if that yields nothing binds to the
 * advertising id service and talks to its binder directly. getAdvertiserIdData runs the two paths
 * in that order and falls back to an empty instance, so callers never get null. On the service
 * path the binding callback hands the binder to the calling thread through a blocking queue, and
 * GoogleAdInfo then sends parcel transactions over it.
 */
package co.galvodex.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.RemoteException
import co.galvodex.utils.ReflectionUtil.getMethodQuietly
import co.galvodex.utils.ReflectionUtil.invokeMethodQuietly
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean

class AdvertiserIdData {

    /**
     * Stays null when neither path produced an id, or when the id call itself returned null.
     */
    var androidAdvertiserId: String? = null
        private set
    /**
     * Starts as false rather than null, but the reflection path can overwrite it with null if the
     * invoked method fails or returns null.
     */
    var isTrackingLimited: Boolean? = false
        private set

    override fun toString(): String {
        return "aaid::$androidAdvertiserId isTrackingLimited::$isTrackingLimited"
    }

    companion object {

        private val TAG = AdvertiserIdData::class.java.simpleName

        private const val CONNECTION_RESULT_SUCCESS = 0

        private fun getAndroidIdViaReflection(context: Context): AdvertiserIdData? {
            try {
                // Look up the Play Services advertising id client by reflection
                val adClass = "com.google.android.gms.ads.identifier.AdvertisingIdClient"
                // A missing class or method ends this path with null, which makes
                // getAdvertiserIdData try the service path.
                val m = getMethodQuietly(adClass, "getAdvertisingIdInfo", Context::class.java)
                        ?: return null
                // The method is static, hence the null receiver; a failed invoke also comes back
                // as null and ends the path.
                val adInfoObj = invokeMethodQuietly(null, m, context) ?: return null
                val advertisingIdMethod = getMethodQuietly(adInfoObj.javaClass, "getId")
                val isLatMethod = getMethodQuietly(adInfoObj.javaClass, "isLimitAdTrackingEnabled")
                // Both getters must exist on the returned info object, otherwise nothing is filled
                // in and null is returned.
                if (advertisingIdMethod != null && isLatMethod != null) {
                    val idData = AdvertiserIdData()
                    idData.androidAdvertiserId = invokeMethodQuietly(adInfoObj, advertisingIdMethod) as String?
                    idData.isTrackingLimited = invokeMethodQuietly(adInfoObj, isLatMethod) as Boolean?
                    return idData
                }

                return null
            } catch (e: Exception) {
                // Other failures, such as a result of the wrong type in the casts, are logged and
                // turn into a null result.
                Logger.e(TAG, e.message ?: e.toString())
            }

            return null
        }

        private fun getAndroidIdViaService(context: Context): AdvertiserIdData? {
            val connection = GoogleAdServiceConnection()
            val intent = Intent("com.google.android.gms.ads.identifier.service.START")
            intent.setPackage("com.google.android.gms")
            // If binding is refused, nothing is unbound and the method returns null.
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                try {
                    // getBinder blocks until onServiceConnected has queued the binder, so this
                    // line waits for the connection to complete.
                    val adInfo = GoogleAdInfo(connection.getBinder())
                    val idData = AdvertiserIdData()
                    idData.androidAdvertiserId = adInfo.getAdvertiserId()
                    idData.isTrackingLimited = adInfo.isTrackingLimited()
                    return idData
                } catch (e: Exception) {
                    Logger.e(TAG, e.message ?: e.toString())
                } finally {
                    // Unbinding in finally releases the service whether the transactions succeeded
                    // or threw.
                    context.unbindService(connection)
                }
            }
            return null
        }

        /**
         * A missing class or method, a failed call or a non-Int result all count as unavailable;
         * only a result equal to CONNECTION_RESULT_SUCCESS returns true.
         */
        private fun isGooglePlayServicesAvailable(context: Context): Boolean {
            val m = getMethodQuietly(
                    "com.google.android.gms.common.GooglePlayServicesUtil",
                    "isGooglePlayServicesAvailable", Context::class.java)
                    ?: return false
            val resultCode = invokeMethodQuietly(null, m, context)
            return resultCode is Int && resultCode == CONNECTION_RESULT_SUCCESS
        }

        /**
         * The service path runs only when reflection returned null, so a reflection result with a
         * null id still counts as found; with both null the result has a null id and a false
         * tracking flag.
         */
        fun getAdvertiserIdData(context: Context): AdvertiserIdData {
            var idData: AdvertiserIdData? = getAndroidIdViaReflection(context)
            if (idData == null)
                idData = getAndroidIdViaService(context)
            if (idData == null)
                idData = AdvertiserIdData()
            return idData
        }
    }

    /**
     * Moves the binder from the binding callback to the thread that asked for it; the queue makes
     * getBinder wait until onServiceConnected has run.
     */
    private class GoogleAdServiceConnection : ServiceConnection {

        private val consumed = AtomicBoolean(false)
        private val queue: BlockingQueue<IBinder> = LinkedBlockingDeque()

        @Throws(InterruptedException::class)
        fun getBinder(): IBinder {
            if (consumed.compareAndSet(true, true)) {
                throw IllegalStateException("Binder already consumed")
            }
            // take() waits with no timeout and throws InterruptedException if the waiting thread
            // is interrupted.
            return queue.take()
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            try {
                // The deque is unbounded, so put does not wait for space; an interrupt here is
                // swallowed and nothing is queued.
                queue.put(service)
            } catch (localInterruptedException: InterruptedException) {
                /* ignore */
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {}
    }

    /**
     * Wraps the raw binder and performs two hand-built transactions against the advertising id
     * service, each with its own freshly obtained pair of parcels.
     */
    private class GoogleAdInfo(private val binder: IBinder) : IInterface {

        override fun asBinder(): IBinder {
            return binder
        }

        @Throws(RemoteException::class)
        fun getAdvertiserId(): String? {
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                // The interface token goes first in the request; readException then rethrows any
                // exception the service wrote into the reply before the result is read.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                binder.transact(FIRST_TRANSACTION_CODE, data, reply, 0)
                reply.readException()
                return reply.readString()
            } finally {
                // Pooled parcels are recycled in finally, even when transact or readException
                // throws.
                reply.recycle()
                data.recycle()
            }
        }

        @Throws(RemoteException::class)
        fun isTrackingLimited(): Boolean {
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                // Unlike the id call, this request carries an int argument after the token.
                data.writeInt(1)
                binder.transact(SECOND_TRANSACTION_CODE, data, reply, 0)
                reply.readException()
                // Any nonzero int reads as true, so 0 means tracking is not limited.
                return 0 != reply.readInt()
            } finally {
                reply.recycle()
                data.recycle()
            }
        }

        companion object {
            private const val FIRST_TRANSACTION_CODE = 1
            private const val SECOND_TRANSACTION_CODE = 2
        }
    }
}
