/*
 * Stand-in for LitePal (not served by any registry here): keeps each LitePalSupport model class in
 * a table of its own, named after the class, in Android's own SQLite. Every field is a column; the
 * field "id" is the row id. Values always go to SQLite as parameters.
 */
package org.litepal

import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteStatement
import java.lang.reflect.Field
import java.lang.reflect.Modifier

object LitePal {
    private lateinit var helper: SQLiteOpenHelper

    fun initialize(context: Context) {
        // The name and version are fixed here and onUpgrade does nothing. Real LitePal takes them
        // from assets/litepal.xml and upgrades its tables when the version there rises.
        helper = object : SQLiteOpenHelper(context, "litepal.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {}
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
    }

    inline fun <reified T> find(id: Long): T? = find(T::class.java, id)

    fun <T> find(modelClass: Class<T>, id: Long): T? = query(modelClass, "WHERE id = ?", id.toString()).firstOrNull()

    fun <T> findAll(modelClass: Class<T>): List<T> = query(modelClass, "ORDER BY id")

    fun delete(modelClass: Class<*>, id: Long): Int =
        execute(database(modelClass), "DELETE FROM ${table(modelClass)} WHERE id = ?", listOf(id)) { it.executeUpdateDelete() }

    /** Updates the model's row when it has one, else inserts it and puts the new row id in its id field. */
    internal fun save(model: Any): Boolean {
        val modelClass = model.javaClass
        val db = database(modelClass)
        val columns = columns(modelClass)
        val values = columns.map { it.get(model) }
        val idField = idField(modelClass)
        val id = idField?.get(model) as Number?
        if (id != null) {
            val sql = "UPDATE ${table(modelClass)} SET ${columns.joinToString { "${it.name} = ?" }} WHERE id = ?"
            if (execute(db, sql, values + id) { it.executeUpdateDelete().toLong() } > 0) return true
        }
        val sql = "INSERT INTO ${table(modelClass)} (${columns.joinToString { it.name }}) VALUES (${columns.joinToString { "?" }})"
        val rowId = execute(db, sql, values) { it.executeInsert() }
        idField?.set(model, if (idField.type == Long::class.javaObjectType || idField.type == Long::class.java) rowId else rowId.toInt())
        return rowId != -1L
    }

    private fun <R> execute(db: SQLiteDatabase, sql: String, values: List<Any?>, run: (SQLiteStatement) -> R): R =
        db.compileStatement(sql).use { statement ->
            values.forEachIndexed { i, value -> DatabaseUtils.bindObjectToProgram(statement, i + 1, value) }
            run(statement)
        }

    private fun <T> query(modelClass: Class<T>, clause: String, vararg args: String): List<T> =
        database(modelClass).rawQuery("SELECT * FROM ${table(modelClass)} $clause", args).use { cursor ->
            val fields = fields(modelClass)
            generateSequence { if (cursor.moveToNext()) newInstance(modelClass) else null }.map { model ->
                fields.forEach { it.set(model, read(cursor, cursor.getColumnIndexOrThrow(it.name), it.type)) }
                model
            }.toList()
        }

    /** Builds a model through its shortest constructor with placeholder values, which the fields then replace. */
    private fun <T> newInstance(modelClass: Class<T>): T {
        val constructor = modelClass.declaredConstructors.minByOrNull { it.parameterCount }!!
        constructor.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        return constructor.newInstance(*constructor.parameterTypes.map { placeholder(it) }.toTypedArray()) as T
    }

    private fun placeholder(type: Class<*>): Any? = when (type) {
        String::class.java -> ""
        Boolean::class.java -> false
        Int::class.java -> 0
        Long::class.java -> 0L
        else -> null
    }

    private fun read(cursor: Cursor, column: Int, type: Class<*>): Any? = when {
        cursor.isNull(column) -> if (type.isPrimitive) placeholder(type) else null
        type == Boolean::class.java || type == Boolean::class.javaObjectType -> cursor.getInt(column) != 0
        type == Int::class.java || type == Int::class.javaObjectType -> cursor.getInt(column)
        type == Long::class.java || type == Long::class.javaObjectType -> cursor.getLong(column)
        else -> cursor.getString(column)
    }

    private fun fields(modelClass: Class<*>) = modelClass.declaredFields
        .filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
        .onEach { it.isAccessible = true }

    private fun idField(modelClass: Class<*>): Field? = fields(modelClass).firstOrNull { it.name == "id" }

    private fun columns(modelClass: Class<*>) = fields(modelClass).filter { it.name != "id" }

    private fun table(modelClass: Class<*>) = modelClass.simpleName.lowercase()

    /** The database, with the model's table created on first use. */
    private fun database(modelClass: Class<*>): SQLiteDatabase {
        val db = helper.writableDatabase
        val columns = columns(modelClass).joinToString("") {
            val type = if (it.type == String::class.java) "TEXT" else "INTEGER"
            ", ${it.name} $type"
        }
        // Here a table appears when its class is first used. Real LitePal creates the tables for
        // the classes listed in litepal.xml.
        db.execSQL("CREATE TABLE IF NOT EXISTS ${table(modelClass)} (id INTEGER PRIMARY KEY AUTOINCREMENT$columns)")
        return db
    }
}
