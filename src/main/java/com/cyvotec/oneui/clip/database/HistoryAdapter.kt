/*
 * RecyclerView ListAdapter that shows saved clipboard history entries. DiffUtil matches entries by
 * uuid and redraws them when equals differs, and each bind receives a copy of the item.
 * HistoryViewHolder fills the text, thumbnail, info line, state label and icons, then attaches
 * closure objects built from the adapter, the holder and the entry as click handlers. The adapter
 * is also a coroutine scope on the main dispatcher tied to one Job that releaseCoroutine cancels.
 * Several holder methods cast the Context to Activity or LifecycleOwner, so they need a Context
 * that is one.
 */
package com.cyvotec.oneui.clip.database

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.text.HtmlCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import com.bumptech.glide.Glide
import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.common.CommonFun
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.oneui.clip.ClipDataManager
import com.cyvotec.oneui.clip.util.ClipUtil
import com.cyvotec.oneui.common.BaseCoroutineScope
import com.cyvotec.oneui.common.getExtensionName
import com.cyvotec.oneui.common.toDataSize
import com.cyvotec.oneui.datastore.NAProperties
import com.cyvotec.oneui.dialog.BottomSheetListDialog
import com.cyvotec.oneui.dialog.UIClipInfomationDialog
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * 클립보드 보관함 목록 (History) 어댑터
 */
class HistoryAdapter(val context: Context) : ListAdapter<History, HistoryAdapter.HistoryViewHolder>(HISTORY_COMPARATOR), BaseCoroutineScope {

    /**
     * Parent of the coroutines launched in this scope; once releaseCoroutine cancels it, work
     * launched afterwards is cancelled at once, since the job is not replaced.
     */
    override val job: Job = Job()
    /**
     * Uncaught coroutine exceptions are logged here rather than thrown to the thread.
     */
    override val coroutineExceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        NaLog.log("HistoryAdapter coroutine exception \n$exception")
    }
    /**
     * Main dispatcher plus the shared job and handler, so launched work runs on the UI thread and
     * stops together.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job + coroutineExceptionHandler

    // 현재 표시 중인 목록
    val historyLists: List<History>?
        get() = currentList

    override fun releaseCoroutine() {
        job.cancel()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.content_clip_history_item, parent, false)
        return HistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        // 고정 설정은 항목을 직접 바꾸므로 사본을 넘겨 목록 갱신 시 변경이 비교되도록 한다.
        holder.bind(getItem(position).copy())
    }

    inner class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Passed to the click closures so they can reach the adapter from the holder.
         */
        val adapter: HistoryAdapter = this@HistoryAdapter

        /**
         * The !! assertions fail when the item layout lacks one of these ids.
         */
        private val imageView: ImageView = itemView.findViewById(R.id.clip_item_image)!!
        private val contentView: TextView = itemView.findViewById(R.id.clip_item_text)!!
        private val infoView: TextView = itemView.findViewById(R.id.clip_item_info)!!
        private val stateView: TextView = itemView.findViewById(R.id.clip_item_state)!!
        private val pinView: ImageView = itemView.findViewById(R.id.clip_item_pin)!!
        private val uploadView: ImageView = itemView.findViewById(R.id.clip_item_upload)!!
        private val retryView: ImageView = itemView.findViewById(R.id.clip_item_retry)!!
        private val moreView: ImageView = itemView.findViewById(R.id.clip_item_more)!!

        fun bind(history: History) {
            // An entry counts as a file when it has neither text nor html.
            val isFile = history.text.isEmpty() && history.html.isEmpty()

            // 내용
            contentView.text = when {
                // Text wins over html, and html over the file name; html is reduced to trimmed
                // plain text.
                history.text.isNotEmpty() -> history.text
                history.html.isNotEmpty() -> HtmlCompat.fromHtml(history.html, HtmlCompat.FROM_HTML_MODE_COMPACT).toString().trim()
                else -> history.filename
            }

            // 이미지 / 파일
            Glide.with(context).clear(imageView)
            // The earlier Glide clear stops a load from a recycled holder's previous entry; images
            // load from the stored uri, and other entries with a file name show a generic file
            // icon.
            if (history.contentType.startsWith("image") && history.uri.isNotEmpty()) {
                imageView.visibility = View.VISIBLE
                Glide.with(context).load(Uri.parse(history.uri)).into(imageView)
            } else if (history.filename.isNotEmpty()) {
                imageView.visibility = View.VISIBLE
                imageView.setImageResource(R.drawable.img_clip_file)
            } else {
                imageView.visibility = View.GONE
            }

            // 저장 시간, 파일명, 크기
            var info = SimpleDateFormat("yyyy.MM.dd HH:mm").format(Date(history.time))
            // The file name is added only for text or html entries, since for a file entry it is
            // already the content line.
            if (!isFile && history.filename.isNotEmpty()) {
                info += "  " + history.filename
            }
            // A size of 0 or less adds nothing to the info line.
            if (history.size > 0) {
                info += "  " + history.size.toDataSize()
            }
            infoView.text = info

            // 상태
            stateView.text = when (history.state) {
                // States are compared by HState ordinal; any value other than LOCAL, UPLOAD or
                // DOWNLOAD_FAIL is labelled as a successful download.
                HState.LOCAL.ordinal -> context.getString(R.string.clip_state_local)
                HState.UPLOAD.ordinal -> context.getString(R.string.clip_state_upload)
                HState.DOWNLOAD_FAIL.ordinal -> context.getString(R.string.clip_state_download_fail)
                else -> context.getString(R.string.clip_state_download_success)
            }

            pinView.visibility = if (history.pinned) View.VISIBLE else View.GONE
            // The upload icon shows only for LOCAL entries and the retry icon only for
            // DOWNLOAD_FAIL entries.
            uploadView.visibility = if (history.state == HState.LOCAL.ordinal) View.VISIBLE else View.GONE
            retryView.visibility = if (history.state == HState.DOWNLOAD_FAIL.ordinal) View.VISIBLE else View.GONE

            // 복사
            val copyListener = HistoryAdapterHistoryViewHolderBindClickCopyClosure(adapter, this, history)
            // The same copy listener serves the row and the image; long presses use separate
            // closures.
            itemView.setOnClickListener(copyListener)
            imageView.setOnClickListener(copyListener)
            contentView.setOnLongClickListener(HistoryAdapterHistoryViewHolderBindContentLongClickCopyClosure(adapter, this, history))
            imageView.setOnLongClickListener(HistoryAdapterHistoryViewHolderBindImageLongClickCopyClosure(adapter, this, history))

            // 다시 받기, 업로드, 더보기
            retryView.setOnClickListener(HistoryAdapterHistoryViewHolderBindRetryDownloadClosure(adapter, this, history))
            uploadView.setOnClickListener(HistoryAdapterHistoryViewHolderBindUploadClosure(adapter, this, history))
            moreView.setOnClickListener(HistoryAdapterHistoryViewHolderBindOpenMorePopupClosure(adapter, this, history))
        }

        /**
         * 시스템 클립보드로 복사
         */
        fun copyToClipboard(context: Context, history: History) {
            ClipUtil.copyToClipboard(context, history)
            Toast.makeText(context, context.getString(R.string.clip_copy_complete), Toast.LENGTH_SHORT).show()
        }

        /**
         * 업로드 가능한 자료인지 확인 (제한 확장자, 최대 크기)
         */
        fun checkContent(context: Context, history: History): Boolean {
            // An uploadMaxSize of 0 disables the size check; the extension check runs first.
            // Example: with a limit of 1000, a size of exactly 1000 is already rejected.
            val uploadMaxSize = NAProperties.shared.uploadMaxSize
            if (NAProperties.shared.limitExtentions.contains(history.filename.getExtensionName())) {
                // The cast throws ClassCastException when the Context is not an Activity.
                CommonFun.showAlertMessage(context as Activity, context.getString(R.string.Information),
                    context.getString(R.string.clip_data_extension_error), HistoryAdapterHistoryViewHolderCheckContentInlinedRunnableClosure())
                return false
            } else if (uploadMaxSize != 0L && history.size >= uploadMaxSize) {
                CommonFun.showAlertMessage(context as Activity, context.getString(R.string.Information),
                    context.getString(R.string.clip_data_size_error), HistoryAdapterHistoryViewHolderCheckContentSizeErrorNoOpClosure())
                return false
            }
            return true
        }

        /**
         * 로컬에 저장된 자료를 서버로 전송 (진행상황 다이얼로그 표시)
         */
        fun uploadData(context: Context, history: History) {
            // The progress dialog is shown before the upload starts, and the title is set after
            // show.
            val infomationDialog = UIClipInfomationDialog(context).also {
                it.show()
                it.setTitleName(context.getString(R.string.clip_sharing))
            }

            // save = false is passed with the entry's text, html, uri, uuid and path; the result
            // is observed for the lifetime of the Context cast to LifecycleOwner, and the closure
            // holding the dialog receives the WorkInfo updates.
            ClipDataManager.uploadClip(context, NAProperties.shared.authorization, string = history.text, html = history.html,
                uri = history.uri, uuid = history.uuid, path = history.path, save = false)
                .observe(context as LifecycleOwner, HistoryAdapterHistoryViewHolderUploadDataClosure<WorkInfo>(infomationDialog))
        }

        /**
         * 더보기 메뉴 (열기, 고정/고정 해제, 삭제, 고정되지 않은 항목 전체 삭제)
         */
        fun showMorePopup(context: Context, history: History) {
            // The second label switches between unpin and pin based on history.pinned at the
            // moment the menu opens.
            val list = listOf(
                context.getString(R.string.clip_menu_open),
                context.getString(if (history.pinned) R.string.clip_menu_unpin else R.string.clip_menu_pin),
                context.getString(R.string.clip_menu_delete),
                context.getString(R.string.clip_menu_delete_all)
            )
            BottomSheetListDialog(context, list, HistoryAdapterHistoryViewHolderShowMorePopupClosure(this, context, history)).show()
        }

        /**
         * 자료 열기 (파일은 보기, 받지 못한 파일은 다운로드 주소, 문자열은 보내기)
         */
        fun openFile(context: Context, history: History) {
            // A local uri is preferred, then the download address, and only an entry with neither
            // is sent as a share intent.
            val intent = when {
                history.uri.isNotEmpty() -> ClipUtil.createViewIntent(history)
                history.downloadUrl.isNotEmpty() -> ClipUtil.createViewIntent(history.downloadUrl)
                else -> ClipUtil.createSendIntent(context, history)
            }
            // Only ActivityNotFoundException is caught, with a toast; other failures propagate to
            // the caller.
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                NaLog.log(e.toString())
                Toast.makeText(context, context.getString(R.string.clip_open_error), Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * 상단 고정 개수 초과 안내
         */
        fun showPinLimitPopup(context: Context, topFiexedMaxLen: Int) {
            // The limit is inserted into the clip_pin_limit_error message as a format argument.
            CommonFun.showAlertMessage(context as Activity, context.getString(R.string.Information),
                context.getString(R.string.clip_pin_limit_error, topFiexedMaxLen))
        }
    }

    companion object {
        private val HISTORY_COMPARATOR = object : DiffUtil.ItemCallback<History>() {
            override fun areItemsTheSame(oldItem: History, newItem: History): Boolean {
                // Entries with the same uuid are treated as the same row, so an edited entry
                // updates in place instead of being removed and re-inserted.
                return oldItem.uuid == newItem.uuid
            }

            override fun areContentsTheSame(oldItem: History, newItem: History): Boolean {
                // Uses equals; bind copies the item so that changes made to the copy on screen
                // still differ from the stored item when the list is refreshed.
                return oldItem == newItem
            }
        }
    }
}
