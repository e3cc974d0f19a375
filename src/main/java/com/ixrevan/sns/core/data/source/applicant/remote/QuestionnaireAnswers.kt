package com.ixrevan.sns.core.data.source.applicant.remote

/**
 * Answers live in sections as {sectionId: {"items": {itemId: {"value": v}}}}, lists under
 * "values". Reads accept any maps (Gson gives its own); writes return a new Questionnaire with
 * copied maps and leave this one as it is.
 */
fun Questionnaire.getAnswer(sectionId: String, itemId: String?): String? =
    entryOf(sectionId, itemId)?.get("value")?.toString()

fun Questionnaire.answersOf(sectionId: String, itemId: String?): List<String>? =
    (entryOf(sectionId, itemId)?.get("values") as? List<*>)?.mapNotNull { it?.toString() }

fun Questionnaire.withAnswer(sectionId: String, itemId: String?, value: Any?): Questionnaire =
    withEntry(sectionId, itemId, "value", value?.toString())

fun Questionnaire.withAnswers(sectionId: String, itemId: String?, values: List<Any?>?): Questionnaire =
    withEntry(sectionId, itemId, "values", values?.map { it?.toString() })

private fun Questionnaire.entryOf(sectionId: String, itemId: String?): Map<*, *>? =
    ((sections?.get(sectionId) as? Map<*, *>)?.get("items") as? Map<*, *>)?.get(itemId) as? Map<*, *>

@Suppress("UNCHECKED_CAST")
private fun Questionnaire.withEntry(sectionId: String, itemId: String?, key: String, value: Any?): Questionnaire {
    val all = deepCopy(sections) as? MutableMap<String, Any?> ?: mutableMapOf()
    val section = all[sectionId] as? MutableMap<String, Any?> ?: mutableMapOf<String, Any?>().also { all[sectionId] = it }
    val items = section["items"] as? MutableMap<String?, Any?> ?: mutableMapOf<String?, Any?>().also { section["items"] = it }
    items[itemId] = mutableMapOf(key to value)
    return copy(sections = all)
}

private fun deepCopy(value: Any?): Any? = when (value) {
    is Map<*, *> -> value.entries.associateTo(LinkedHashMap<Any?, Any?>()) { it.key to deepCopy(it.value) }
    is List<*> -> value.map { deepCopy(it) }
    else -> value
}
