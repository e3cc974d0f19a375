package com.ixrevan.sns.prooface.network

/**
 * The face check's own service. The face step has no capture pipeline, so nothing calls it yet.
 */
class ProofaceApi
