/*
 * Caches a single Data snapshot of config, applicant, required-document statuses and strings in a
 * StateFlow. The snapshot is filled by four server calls made one after another. A Mutex
 * serializes load, so concurrent callers wait for one load instead of starting their own. The
 * fetch methods load on demand and either return the cached data or throw the stored error.
 */
package com.ixrevan.sns.core.data.source.dynamic

import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.VerificationConfig
import com.ixrevan.sns.core.data.model.remote.RequiredDocStatus
import com.ixrevan.sns.core.data.model.remote.response.mapApplicant
import com.ixrevan.sns.core.data.source.common.CommonRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The data the screens share, loaded from the server once and again on reload().
 */
class DynamicRepository(private val commonRepository: CommonRepository) {

    class LocalizedStrings(private val values: Map<String, String>) {
        fun getString(key: String): String? = values[key]
    }

    data class Loaded<T>(val data: T)

    /** A null status means the document is not submitted. */
    data class RequiredDocuments(val documents: Map<DocumentType, RequiredDocStatus?>?)

    class Data(val config: VerificationConfig, val applicant: Applicant, val documents: RequiredDocuments, val strings: LocalizedStrings)

    class DataState(val data: Data?, private val error: Throwable?) {
        fun error(): Throwable? = error
    }

    /**
     * Stays null until the first load finishes, whether that load succeeds or fails.
     */
    private val state = MutableStateFlow<DataState?>(null)
    private val mutex = Mutex()

    /**
     * The first collector starts the load; every later reload() reaches all collectors.
     */
    fun observeData(): Flow<DataState?> = state.onStart { load(force = false) }

    suspend fun reload() = load(force = true)

    /**
     * Never loads; before the first load or after a failed one it uses an empty map, so every
     * getString gives null.
     */
    fun strings(): LocalizedStrings = state.value?.data?.strings ?: LocalizedStrings(emptyMap())

    suspend fun fetchStrings(): Loaded<LocalizedStrings> = Loaded(data().strings)

    suspend fun fetchConfig(): Loaded<VerificationConfig> = Loaded(data().config)

    suspend fun fetchApplicant(): Loaded<Applicant> = Loaded(data().applicant)

    suspend fun fetchDocuments(): Loaded<RequiredDocuments> = Loaded(data().documents)

    private suspend fun data(): Data {
        load(force = false)
        val current = state.value!!
        // load always assigns state, so it is non-null here. A failed load leaves data null and
        // the stored error is thrown.
        return current.data ?: throw current.error()!!
    }

    private suspend fun load(force: Boolean) = mutex.withLock {
        // A non-forced load skips only when data is present, so a stored failure is retried by the
        // next fetch.
        if (!force && state.value?.data != null) return@withLock
        state.value = try {
            // The applicant is fetched first because its id is needed for the document-status
            // call. Only the first listed item is used.
            val applicant = commonRepository.getApplicant().data?.items?.firstOrNull()?.mapApplicant()
                ?: throw NoSuchElementException("The server has no applicant for this session")
            DataState(
                Data(
                    VerificationConfig(commonRepository.getConfig()),
                    applicant,
                    RequiredDocuments(commonRepository.getRequiredDocsStatus(applicant.applicantId).requiredIdDocsStatus),
                    LocalizedStrings(commonRepository.getStrings())
                ),
                null
            )
        } catch (e: Exception) {
            // A failed reload replaces earlier good data with this error state, and every
            // collector sees it.
            DataState(null, e)
        }
    }
}
