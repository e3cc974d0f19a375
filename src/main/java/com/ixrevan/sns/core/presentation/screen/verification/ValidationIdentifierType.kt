package com.ixrevan.sns.core.presentation.screen.verification

/** What is confirmed: the server's confirmation type is the name. */
enum class ValidationIdentifierType { PHONE, EMAIL }
