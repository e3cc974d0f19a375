/*
 * Creates, per instance, one Gson, one CommonRepository from the session, one DynamicRepository
 * over that CommonRepository and one ExtensionProvider, and every getter hands out those same
 * objects. Several getters with different names return the same DynamicRepository or
 * CommonRepository, so anything one of them caches is seen through all of them. A fragment that
 * builds its own ServiceLocator instead of reusing SNSActivity's therefore starts with fresh
 * repositories.
 */
package com.ixrevan.sns.core

import android.content.Context
import android.content.res.Resources
import com.google.gson.Gson
import com.ixrevan.sns.core.common.SNSCore
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.data.listener.SNSEventHandler
import com.ixrevan.sns.core.data.source.common.CommonRepository
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository
import com.ixrevan.sns.core.data.source.extensions.ExtensionProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Builds the SDK's dependencies for one session and hands them to the view model factories. The
 * applicant, settings and document set data is the DynamicRepository; the server calls are the
 * CommonRepository.
 */
class ServiceLocator(context: Context, val session: SNSSession) {

    /**
     * Only the application's resources are kept, not the context passed in.
     */
    private val resources = context.applicationContext.resources
    private val gson = Gson()
    private val commonRepository = CommonRepository(session, gson)
    /**
     * The DynamicRepository works through this same CommonRepository, so both use one session and
     * one Gson.
     */
    private val dynamicRepository = DynamicRepository(commonRepository)
    private val extensionProvider = ExtensionProvider()

    fun getGson(): Gson = gson

    fun getCommonRepository(): CommonRepository = commonRepository

    fun getDataRepository(): DynamicRepository = dynamicRepository

    fun getExtensionProvider(): ExtensionProvider = extensionProvider

    fun getSettingsRepository(): DynamicRepository = dynamicRepository

    fun getApplicantRepository(): DynamicRepository = dynamicRepository

    fun getVerificationRepository(): CommonRepository = commonRepository

    fun getAppConfig(): DynamicRepository = dynamicRepository

    fun getStringProvider(): DynamicRepository = dynamicRepository

    fun getDocumentSetProvider(): DynamicRepository = dynamicRepository

    fun getProofaceApiService(): CommonRepository = commonRepository

    fun getResourceProvider(): Resources = resources

    /**
     * Read from SNSCore.instance on each call, so it returns whichever handler is set at that
     * moment, and may return null.
     */
    fun getAnalyticsTracker(): SNSEventHandler? = SNSCore.instance.eventHandler

    fun getImageProcessor(): ExtensionProvider = extensionProvider

    /**
     * Always Dispatchers.IO, whatever the caller.
     */
    fun getDispatcherProvider(): CoroutineDispatcher = Dispatchers.IO
}
