/*
 * Row of the Room "logs" table and a Parcelable carrying the same fields. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering a
 * field must change both together, or every later field is read into the wrong property.
 */
package com.yy.android.yytracker.io.produce.db

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 埋点日志
 */
@Keep
@Entity(tableName = "logs")
class TrackerLog() : Parcelable {
    /**
     * String primary key, filled by TrackerLogFactory with a random hex prefix and a millisecond
     * timestamp.
     */
    @PrimaryKey
    @ColumnInfo
    var id: String = ""

    @ColumnInfo
    var content: String? = null

    @ColumnInfo
    var module: String? = null

    @ColumnInfo
    var extra1: String? = null
    @ColumnInfo
    var extra2: String? = null
    @ColumnInfo
    var extra3: String? = null
    @ColumnInfo
    var extra4: String? = null
    @ColumnInfo
    var extra5: String? = null

    @ColumnInfo
    var createTime: Long = 0

    /**
     * False on creation; deleteExpired removes only rows where this is stored as 1.
     */
    @ColumnInfo
    var uploaded: Boolean = false

    constructor(parcel: Parcel) : this() {
        // A null id read back becomes "", which TrackerLogFactory.isValid rejects.
        id = parcel.readString() ?: ""
        content = parcel.readString()
        module = parcel.readString()
        extra1 = parcel.readString()
        extra2 = parcel.readString()
        extra3 = parcel.readString()
        extra4 = parcel.readString()
        extra5 = parcel.readString()
        createTime = parcel.readLong()
        // uploaded travels as a single byte, 1 or 0, matching writeToParcel.
        uploaded = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(content)
        parcel.writeString(module)
        parcel.writeString(extra1)
        parcel.writeString(extra2)
        parcel.writeString(extra3)
        parcel.writeString(extra4)
        parcel.writeString(extra5)
        parcel.writeLong(createTime)
        parcel.writeByte(if (uploaded) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TrackerLog> {
        override fun createFromParcel(parcel: Parcel): TrackerLog {
            return TrackerLog(parcel)
        }

        override fun newArray(size: Int): Array<TrackerLog?> {
            return arrayOfNulls(size)
        }
    }
}
