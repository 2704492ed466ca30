/*
 * Exposes the repository's history stream as LiveData and runs inserts and deletes on the IO
 * dispatcher in viewModelScope, which cancels them once the ViewModel is cleared.
 */
package com.cyvotec.oneui.clip.database

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ClipViewModel(private val repository: ClipRepository) : ViewModel() {

    val allHistorys: LiveData<List<History>> = repository.allHistorys.asLiveData()

    fun insert(context: Context, history: History): Job = viewModelScope.launch(Dispatchers.IO) {
        repository.insert(context, history)
    }

    /**
     * The spread copies the varargs into a new array; a call with no histories passes an empty
     * one.
     */
    fun delete(context: Context, vararg history: History): Job = viewModelScope.launch(Dispatchers.IO) {
        repository.delete(context, arrayOf(*history))
    }
}
