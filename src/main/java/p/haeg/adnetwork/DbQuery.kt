package p.haeg.adnetwork

import android.content.ContentValues

/**
 * One query on the SDK's database: the table, a WHERE built from column names (a column named twice
 * is a range: first >=, second <=), its arguments, the values to write, and order and limit.
 * getColumns() is null, so every column is read, as the mappers read them by index.
 */
class DbQuery @JvmOverloads constructor(
    private val table: String?,
    args: Array<String>?,
    private val params: Array<String>?,
    private var values: ContentValues? = null,
    comparison: Comparison = Comparison.EQUAL,
    sortOrder: SortOrder? = null,
    sortByField: String? = null,
    private val limit: Int? = null
) {
    enum class Comparison(val operator: String) { EQUAL("="), NOT_EQUAL("!=") }

    enum class SortOrder(val keyword: String) { ASCENDING("ASC"), DESCENDING("DESC") }

    /**
     * For example, args ["ts","ts","id"] give "ts >= ? AND ts <= ? AND id = ?", and params must
     * follow that order. With NOT_EQUAL, id gets "!=". A column named three times gets >=, then
     * <=, <=.
     */
    private var selection: String? = args?.let { columns ->
        columns.mapIndexed { index, column ->
            val op = when {
                columns.count { it == column } < 2 -> comparison.operator
                columns.indexOf(column) == index -> ">="
                else -> "<="
            }
            "$column $op ?"
        }.joinToString(" AND ")
    }
    /**
     * With no sort field there is no ORDER BY. A field without an order sorts ascending, for
     * example "ts ASC".
     */
    private val orderBy: String? = sortByField?.let { "$it ${(sortOrder ?: SortOrder.ASCENDING).keyword}" }

    constructor(table: String?, args: Array<String>?, params: Array<String>?, comparison: Comparison, sortOrder: SortOrder?, sortByField: String?, limit: Int?) :
        this(table, args, params, null, comparison, sortOrder, sortByField, limit)

    constructor(table: String?, whereClause: StringBuilder, params: Array<String>?, values: ContentValues?, sortOrder: SortOrder?, sortByField: String?, limit: Int?) :
        this(table, null, params, values, Comparison.EQUAL, sortOrder, sortByField, limit) {
        // The given clause replaces the selection, which is null here because args is null.
        selection = whereClause.toString()
    }

    /** A raw SQL query with its arguments. */
    constructor(rawSql: StringBuilder, params: Array<String>?) : this(null, null, params) {
        // The table is null, so the selection holds the whole SQL statement.
        selection = rawSql.toString()
    }

    fun getTableName(): String? = table
    fun getColumns(): Array<String>? = null
    fun getSelection(): String? = selection
    fun getSelectionArgs(): Array<String>? = params
    fun getOrderBy(): String? = orderBy
    /**
     * The limit is passed as a string; null means no limit.
     */
    fun getLimit(): String? = limit?.toString()
    fun getContentValues(): ContentValues? = values
    fun setValues(values: ContentValues?) {
        this.values = values
    }
}
