/*
 * Defines the Room database over five entity tables and how the fixed exercise rows get into it. A
 * brand-new database is filled by the onCreate callback. A version-1 database is upgraded by the
 * migration instead, which adds the image column and backfills it from the same seed list.
 */
package com.valrotia.app.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [
        Exercise::class, Workout::class, WorkoutExercise::class,
        WorkoutSession::class, SetLog::class,
    ],
    version = 2,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun dao(): ValroTiaDao

    companion object {
        // v2: coluna imageKey + atualização de rows já seedadas.
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing rows start with a null imageKey. The loop below fills only non-custom
                // rows whose name matches a seed, so user-created exercises keep null even when
                // they share a seed's name.
                db.execSQL("ALTER TABLE exercises ADD COLUMN imageKey TEXT")
                SeedData.exercises.forEach { seed ->
                    db.execSQL(
                        "UPDATE exercises SET imageKey = ? WHERE name = ? AND isCustom = 0",
                        arrayOf(seed.imageKey, seed.name),
                    )
                }
            }
        }

        fun build(context: Context): AppDatabase = Room.databaseBuilder(
            context, AppDatabase::class.java, "valrotia.db",
        )
            .addMigrations(MIGRATION_1_2)
            .addCallback(object : RoomDatabase.Callback() {
                // This runs only when the database file is first created, not after a migration,
                // so seeds are never inserted twice.
                override fun onCreate(db: SupportSQLiteDatabase) {
                    // Exercícios fixos (seed) inseridos na criação do banco.
                    SeedData.exercises.forEach { seed ->
                        db.execSQL(
                            "INSERT INTO exercises (name, muscleGroup, isCustom, imageKey) " +
                                "VALUES (?, ?, 0, ?)",
                            arrayOf(seed.name, seed.muscleGroup, seed.imageKey),
                        )
                    }
                }
            })
            .build()
    }
}
