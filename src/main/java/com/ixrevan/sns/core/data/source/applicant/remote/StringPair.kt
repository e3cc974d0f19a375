package com.ixrevan.sns.core.data.source.applicant.remote

class StringPair(val first: String, val second: String)
