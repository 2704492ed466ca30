/*
 * Wraps the history DAO so that each database call runs on the IO dispatcher, and removes each
 * entry's content URI and local file before its row is deleted. Before adding a row, insert trims
 * the table toward saveMaxLen by calling delete. allHistorys exposes the DAO's descending flow and
 * logs each emission.
 */
package com.cyvotec.oneui.clip.database

import android.content.Context
import android.net.Uri
import com.cyvotec.gwwebmsgr.common.NaLog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext

class ClipRepository(private val historyDao: HistoryDao, var saveMaxLen : Int) {
    /**
     * Items pass through unchanged. The onEach only prints a line each time the DAO flow emits.
     */
    val allHistorys: Flow<List<History>> = historyDao.getAllHistoryDesc().onEach {
        println("방출 >>>>>")
    }

    suspend fun insert(context : Context, history: History) {

        withContext(Dispatchers.IO) {
            val _count = historyDao.getCount()
            // 최대 저장 개수에 도달하면 고정되지 않은 항목부터 오래된 순으로 삭제
            if (_count > 0 && _count >= saveMaxLen) {
                val _list = historyDao.getAllHistory()

                val _unPinnedList = arrayListOf<History>()
                val _pinnedList = arrayListOf<History>()

                for (_dto in _list) {
                    if (_dto.pinned) {
                        _pinnedList.add(_dto)
                    } else {
                        _unPinnedList.add(_dto)
                    }
                }

                // Unpinned rows are placed first, so they are deleted before any pinned row.
                // Pinned rows are taken only when there are fewer unpinned rows than the number to
                // delete.
                var _allList: List<History>? = listOf(_unPinnedList, _pinnedList).flatten()
                // Deleting this many rows leaves saveMaxLen - 1 for the new insert. For example,
                // saveMaxLen 10 with 10 rows gives 1 deletion. With saveMaxLen 0 the count is the
                // list size plus 1, so the list is nulled and nothing is deleted.
                var _deleteMaxIdx = _allList!!.size - (saveMaxLen - 1)
                if (_allList.size < _deleteMaxIdx) {
                    _allList = null
                }

                _allList?.let { al ->
                    val deleteData = al.take(_deleteMaxIdx)
                    delete(context, deleteData.toTypedArray())
                }
            }

            historyDao.insert(history)
        }
    }

    suspend fun update(preUuid : String, newUuid : String, state : Int) {
        withContext(Dispatchers.IO) {
            historyDao.update(preUuid, newUuid, state)
        }
    }

    suspend fun update(historys: Array<History>) {
        withContext(Dispatchers.IO) {
            historyDao.update(*historys)
        }
    }

    /**
     * A failed content URI deletion is only logged, so the local file and the row are still
     * removed. All rows are deleted in one DAO call after every file has been handled.
     */
    suspend fun delete(context : Context, history: Array<History>) {
        withContext(Dispatchers.IO) {

            for (item in history) {
                if (item.uri.isNotEmpty()) {
                    try {
                        NaLog.log("delete uri = ${item.uri}")
                        context.contentResolver.delete(Uri.parse(item.uri), null, null)
                    } catch (ex : Exception) {
                        NaLog.log(ex.toString())
                    }
                }

                val _file = File(item.path)
                if (_file.exists())
                    _file.delete()
            }

            historyDao.delete(*history)
        }
    }

    /**
     * Applies the same URI and file cleanup as delete to every stored row, then clears the table.
     */
    suspend fun deleteAll(context : Context) {
        withContext(Dispatchers.IO) {
            val history = historyDao.getAllHistory()

            for (item in history) {
                if (item.uri.isNotEmpty()) {
                    try {
                        NaLog.log("delete uri = ${item.uri}")
                        context.contentResolver.delete(Uri.parse(item.uri), null, null)
                    } catch (ex : Exception) {
                        NaLog.log(ex.toString())
                    }
                }

                val _file = File(item.path)
                if (_file.exists())
                    _file.delete()
            }

            historyDao.deleteAll()
        }
    }

    suspend fun getUuidList() : List<HistoryUuid> {
        return withContext(Dispatchers.IO) {
            return@withContext historyDao.getUuidList()
        }
    }
}
