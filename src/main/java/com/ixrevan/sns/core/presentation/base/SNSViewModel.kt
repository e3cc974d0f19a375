/*
 * Base view model for the SDK's screens. It holds a screen state that starts from
 * getDefaultState(), a progress flag, the last error, and one-shot events. State changes go
 * through updateState, which runs each transform in viewModelScope under a mutex. Progress and
 * error are plain state flows set directly. Events pass through a buffered channel. onPrepared
 * runs on the main dispatcher once construction is done. Localized strings come from the dynamic
 * repository.
 */
package com.ixrevan.sns.core.presentation.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixrevan.log.LogTags
import com.ixrevan.log.LoggerHolder
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.source.common.CommonRepository
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Base of the SDK's view models: one screen state, a progress flag, the last error and one-shot
 * events.
 */
abstract class SNSViewModel<S>(
    protected val commonRepository: CommonRepository,
    private val dataRepository: DynamicRepository,
) : ViewModel() {

    open class Event

    class ShowDocumentEvent(val document: Document) : Event()

    /**
     * Seeded while the base class is being constructed, so getDefaultState must not depend on
     * subclass fields.
     */
    private val stateFlow = MutableStateFlow(this.getDefaultState())
    private val progressFlow = MutableStateFlow(false)
    private val errorFlow = MutableStateFlow<Throwable?>(null)
    /**
     * fireEvent never suspends; an event that finds the buffer full is not delivered.
     */
    private val eventChannel = Channel<Event>(Channel.BUFFERED)
    private val stateMutex = Mutex()

    val state: StateFlow<S> = stateFlow
    val progress: StateFlow<Boolean> = progressFlow
    val error: StateFlow<Throwable?> = errorFlow
    /**
     * receiveAsFlow hands each event to one collector only, and events sent before anyone collects
     * wait in the buffer.
     */
    val events: Flow<Event> = eventChannel.receiveAsFlow()

    init {
        // Posted, so it runs once the subclass is fully constructed.
        viewModelScope.launch(Dispatchers.Main) { onPrepared() }
    }

    abstract fun getDefaultState(): S

    protected open fun onPrepared() = Unit

    fun currentState(): S = stateFlow.value

    /**
     * Updates run one at a time, each on the state the previous one left.
     */
    fun updateState(transform: suspend (S) -> S) {
        // Returns at once, so currentState() right after a call may still show the old value.
        // Because each transform reads the value inside the lock, two quick calls that each add 1
        // end with +2, not +1.
        viewModelScope.launch { stateMutex.withLock { stateFlow.value = transform(stateFlow.value) } }
    }

    fun showProgress(show: Boolean) {
        progressFlow.value = show
    }

    fun throwError(th: Throwable) {
        LoggerHolder.logger.e(LogTags.tag(this), "Screen error", th)
        // A StateFlow skips a value equal to the current one, so the same throwable set twice
        // reaches collectors once.
        errorFlow.value = th
    }

    fun fireEvent(event: Event) {
        eventChannel.trySend(event)
    }

    /**
     * Suspends until the strings are fetched; a missing key gives an empty string.
     */
    suspend fun getString(key: String): String = dataRepository.fetchStrings().data.getString(key) ?: ""

    /**
     * Non-suspending counterpart of getString, returning the repository's strings object itself.
     */
    fun getStrings(): DynamicRepository.LocalizedStrings = dataRepository.strings()
}
