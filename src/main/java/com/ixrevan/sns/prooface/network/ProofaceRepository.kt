package com.ixrevan.sns.prooface.network

import android.content.res.Resources
import com.ixrevan.sns.core.data.source.common.CommonRepository
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository

/**
 * The face step's data, bound to one doc set type of the applicant.
 */
class ProofaceRepository internal constructor(
    api: CommonRepository,
    val idDocSetType: String,
    documentSetProvider: DynamicRepository,
    string: DynamicRepository,
    resources: Resources,
)
