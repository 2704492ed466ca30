/*
 * Runs once when the process starts and prepares shared state before any screen opens. onCreate
 * stores itself as a static instance and hands the context to several singleton stores. It then
 * builds the download and cache folder paths under external storage and sets up the global image
 * loader. The application also owns a coroutine scope that lives as long as the process, plus a
 * clip database and repository. These two are built only on first access, after onCreate has
 * already set up NAProperties.
 */
package com.cyvotec.gwwebmsgr.common

import android.app.Application
import android.content.Context
import android.os.Environment

import com.cyvotec.framework.contacts.NAContactsManager
import com.cyvotec.framework.datastore.SkinColorStore
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore
import com.cyvotec.oneui.clip.ClipDataManager
import com.cyvotec.oneui.clip.database.ClipRepository
import com.cyvotec.oneui.clip.database.ClipRoomDatabase
import com.cyvotec.oneui.datastore.ConstDefine
import com.cyvotec.oneui.datastore.NAProperties
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.QueueProcessingType

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

class NaonGwApplication : Application() {

    companion object {
        /**
         * Null until onCreate runs, then holds the one Application object for the process.
         */
        var instance: NaonGwApplication? = null

        /**
         * Sets up the ImageLoader singleton for the whole process; onCreate calls it once with the
         * application context. With LIFO order, the image queued most recently loads first.
         */
        fun initImageLoader(context: Context?) {
            val config = ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO).build()

            ImageLoader.getInstance().init(config)

        }
    }

    override fun onCreate() {
        super.onCreate()

        instance = this
        PropertyDataStore.NC().setContext(this)
        SkinColorStore.getInstance().setContext(this)
        NAContactsManager.getInstance().setContext(this)
        NAProperties.shared.context = this
        val sdCard: File = Environment.getExternalStorageDirectory()
        // Example: if external storage is /storage/emulated/0, the root becomes
        // /storage/emulated/0/NaonTalk, and the three paths below hang under it.
        ConstDefine.downloadRoot = sdCard.absoluteFile.toString() + "/NaonTalk"
        ConstDefine.mobileImagePath = ConstDefine.downloadRoot + "/MobileImage"
        ConstDefine.imageCacheDirectory = ConstDefine.downloadRoot + "/NaonMobile"
        ClipDataManager.downloadRoot = ConstDefine.downloadRoot + "/clip"


        initImageLoader(applicationContext)

    }

    // No need to cancel this scope as it'll be torn down with the process
    val applicationScope = CoroutineScope(SupervisorJob())


    /**
     * Built on first use, not at startup, and given the application scope.
     */
    val database by lazy { ClipRoomDatabase.getDatabase(this, applicationScope) }

    val repository by lazy {
        // A saveMaxLen of zero or less falls back to 30, so 0 gives 30 and 50 gives 50. It is read
        // only once, when repository is first used, so later changes to the setting do not reach
        // it.
        val maxDatabaseAmount = if (NAProperties.saveMaxLen > 0) NAProperties.saveMaxLen else 30
        ClipRepository(database.historyDao(), maxDatabaseAmount)
    }

}
