package com.ixrevan.sns.prooface.presentation

import androidx.lifecycle.ViewModel
import com.ixrevan.sns.core.data.listener.SNSEventHandler
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository
import com.ixrevan.sns.core.data.source.extensions.ExtensionProvider
import com.ixrevan.sns.prooface.network.ProofaceApi
import com.ixrevan.sns.prooface.network.ProofaceRepository
import kotlinx.coroutines.CoroutineDispatcher

/**
 * The face step, for the doc set type its [repository] holds. No camera capture is written.
 */
class ProofaceViewModel internal constructor(
    appConfig: DynamicRepository,
    string: DynamicRepository,
    proofaceApi: ProofaceApi,
    val repository: ProofaceRepository,
    analyticsTracker: SNSEventHandler?,
    imageCompressor: ExtensionProvider,
    dispatchers: CoroutineDispatcher,
) : ViewModel()
