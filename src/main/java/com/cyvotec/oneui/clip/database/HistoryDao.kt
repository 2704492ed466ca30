/*
 * Declares Room queries on clip_table for adding, updating, reading and removing History rows.
 * getAllHistoryDesc returns a Flow, newest first, that emits again whenever the table changes.
 * getAllHistory is not suspending and blocks its caller.
 */
package com.cyvotec.oneui.clip.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import kotlinx.coroutines.flow.Flow

/**
 * 데이타베이스에 접근하기 위한 DAO
 */
@Dao
interface HistoryDao {

    /**
     * With REPLACE, a row whose primary key already exists is replaced by the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(history: History)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(vararg historys: History)

    /**
     * Rows whose uuid equals preUuid get the new uuid and state; if none match, nothing changes.
     */
    @Query("UPDATE clip_table SET uuid = :uuid, state = :state WHERE uuid = :preUuid")
    suspend fun update(preUuid: String, uuid: String, state: Int)

    @Query("SELECT uuid, state FROM clip_table")
    suspend fun getUuidList(): List<HistoryUuid>

    @Query("SELECT * FROM clip_table ORDER BY time DESC") //최신순
    fun getAllHistoryDesc(): Flow<List<History>>

    @Query("SELECT * FROM clip_table ORDER BY time") //오래된순
    fun getAllHistory(): List<History>

    /**
     * Pinned rows are those stored with pinned equal to 1.
     */
    @Query("SELECT * FROM clip_table WHERE pinned = 1")
    suspend fun loadPinnedHistory(): List<History>

    @Query("DELETE FROM clip_table")
    suspend fun deleteAll()

    @Delete
    suspend fun delete(vararg historys: History)

    @Query("SELECT count(*) FROM clip_table")
    suspend fun getCount(): Int
}
