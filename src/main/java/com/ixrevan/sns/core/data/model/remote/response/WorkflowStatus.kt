/*
 * Gson-mapped workflow run state: workflow and run ids, a free-text run status, and whether a
 * level change is possible; all fields are nullable.
 */
package com.ixrevan.sns.core.data.model.remote.response

import com.google.gson.annotations.SerializedName

data class WorkflowStatus(
    @SerializedName("workflowId")
    val workflowId: String?,
    @SerializedName("runId")
    val runId: String?,
    @SerializedName("runStatus")
    val runStatus: String?,
    @SerializedName("levelChangePossible")
    val levelChangePossible: Boolean?,
)
