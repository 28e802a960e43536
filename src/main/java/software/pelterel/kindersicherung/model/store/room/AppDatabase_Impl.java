/*
 * Implements the Room database over five tables: it creates, drops, clears and checks their SQL
 * schema and lazily builds one DAO object for each DAO accessor. createOpenHelper hands Room a
 * delegate whose callbacks create the tables on a new file, compare the real table layout with the
 * expected columns, and on open record the database and start the invalidation tracker. The five
 * table names are written out separately in createAllTables, dropAllTables, clearAllTables,
 * createInvalidationTracker and onValidateSchema, so a table added or renamed must be changed in
 * each of them.
 */
package software.pelterel.kindersicherung.model.store.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import software.pelterel.kindersicherung.model.store.room.dao.AllowedContactDao;
import software.pelterel.kindersicherung.model.store.room.dao.AllowedContactDaoImpl;
import software.pelterel.kindersicherung.model.store.room.dao.AppDaoImpl;
import software.pelterel.kindersicherung.model.store.room.dao.CategoryAppDao;
import software.pelterel.kindersicherung.model.store.room.dao.CategoryDao;
import software.pelterel.kindersicherung.model.store.room.dao.CategoryDaoImpl;
import software.pelterel.kindersicherung.model.store.room.dao.ChildDeviceDao;
import software.pelterel.kindersicherung.model.store.room.dao.ParentChildDeviceDaoImpl;
import software.pelterel.kindersicherung.model.store.room.dao.UploadConfigChangeDao;
import software.pelterel.kindersicherung.model.store.room.dao.UploadConfigChangeDaoImpl;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field is volatile so a thread that skips the lock in the getter still sees a fully
   * built DAO once the reference is non-null.
   */
  private volatile CategoryDao categoryDao;

  private volatile CategoryAppDao categoryAppDao;

  private volatile AllowedContactDao allowedContactDao;

  private volatile ChildDeviceDao childDeviceDao;

  private volatile UploadConfigChangeDao uploadConfigDao;

  /**
   * Double-checked creation: the fast path returns without locking once the DAO exists; the second
   * null check inside the lock makes sure two racing threads end up with the same single instance.
   */
  @Override
  public AllowedContactDao allowedContactDao() {
    if (allowedContactDao != null) {
      return allowedContactDao;
    } else {
      synchronized(this) {
        if(allowedContactDao == null) {
          allowedContactDao = new AllowedContactDaoImpl(this);
        }
        return allowedContactDao;
      }
    }
  }

  @Override
  public CategoryDao categoryDao() {
    if (categoryDao != null) {
      return categoryDao;
    } else {
      synchronized(this) {
        if(categoryDao == null) {
          categoryDao = new CategoryDaoImpl(this);
        }
        return categoryDao;
      }
    }
  }

  @Override
  public CategoryAppDao categoryAppDao() {
    if (categoryAppDao != null) {
      return categoryAppDao;
    } else {
      synchronized(this) {
        if(categoryAppDao == null) {
          // The CategoryAppDao accessor is served by AppDaoImpl, which receives this database like
          // the other DAOs.
          categoryAppDao = new AppDaoImpl(this);
        }
        return categoryAppDao;
      }
    }
  }

  @Override
  public ChildDeviceDao childDeviceDao() {
    if (childDeviceDao != null) {
      return childDeviceDao;
    } else {
      synchronized(this) {
        if(childDeviceDao == null) {
          // The ChildDeviceDao accessor is served by ParentChildDeviceDaoImpl.
          childDeviceDao = new ParentChildDeviceDaoImpl(this);
        }
        return childDeviceDao;
      }
    }
  }

  @Override
  public UploadConfigChangeDao uploadConfigChangeDao() {
    if (uploadConfigDao != null) {
      return uploadConfigDao;
    } else {
      synchronized(this) {
        if(uploadConfigDao == null) {
          uploadConfigDao = new UploadConfigChangeDaoImpl(this);
        }
        return uploadConfigDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // assertNotMainThread stops the call when made on the main thread, since the deletes and
    // VACUUM below block on disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
    try {
      // The five deletes share one transaction, so either all tables are emptied or, on an
      // exception, endTransaction without success rolls every delete back.
      super.beginTransaction();
      // DELETE leaves the AUTOINCREMENT counters in sqlite_sequence untouched, so new rows keep
      // getting ids above the largest id used before clearing.
      db.execSQL("DELETE FROM `allowedcontacts`");
      db.execSQL("DELETE FROM `apps`");
      db.execSQL("DELETE FROM `categories`");
      db.execSQL("DELETE FROM `parent_child_devices`");
      db.execSQL("DELETE FROM `upload_config_change`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpoint and VACUUM run after the transaction has ended, since VACUUM cannot run inside
      // a transaction; VACUUM is skipped while db.inTransaction() is true.
      db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!db.inTransaction()) {
        db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables and no views are mapped; observers are told about changes only for these
    // five table names, which must match the names used in createAllTables.
    return new InvalidationTracker(this, shadowTablesMap, _viewTables, "allowedcontacts","apps","categories","parent_child_devices","upload_config_change");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(7) sets the schema version to 7; a stored database with another version goes
    // through Room's migration path before it is opened.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each `_id` is an INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns ids that rise and
        // are not reused after rows are deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `allowedcontacts` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `display_name` TEXT NOT NULL, `phone_number` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `apps` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package` TEXT NOT NULL, `category_id` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `time_configuration` TEXT NOT NULL, `last_use` TEXT, `last_use_duration` INTEGER, `extra_time` INTEGER, `temporarily_blocked` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `parent_child_devices` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `device_id` TEXT NOT NULL, `device_status` TEXT NOT NULL, `local_change` TEXT, `server_change` TEXT, `last_change_time` INTEGER, `hidden` INTEGER)");
        // Unlike the other tables, sequence_number is the key and has no AUTOINCREMENT, so
        // inserting a second row with an existing sequence_number conflicts with the first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `upload_config_change` (`sequence_number` INTEGER NOT NULL, `target_device_id` TEXT NOT NULL, `encrypted_change` TEXT NOT NULL, `cleartext_change` TEXT NOT NULL, `was_sent` INTEGER NOT NULL, PRIMARY KEY(`sequence_number`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here is the same identity hash passed to RoomOpenHelper below; Room
        // compares the stored value with it when opening to detect a schema that does not match
        // this code.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'eeb10d597e68b0fa123fc1e8c3319bd6')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Dropping uses IF EXISTS, so a partly created database can be dropped without an error
        // before tables are recreated.
        _db.execSQL("DROP TABLE IF EXISTS `allowedcontacts`");
        _db.execSQL("DROP TABLE IF EXISTS `apps`");
        _db.execSQL("DROP TABLE IF EXISTS `categories`");
        _db.execSQL("DROP TABLE IF EXISTS `parent_child_devices`");
        _db.execSQL("DROP TABLE IF EXISTS `upload_config_change`");
        // Callbacks are told about the destructive migration only after all five tables are gone;
        // the null check covers a database built without callbacks.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is stored before the tracker is initialised and before callbacks run, so code
        // they trigger can already use this database.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room removes its full-text-search sync triggers before a migration runs; with no FTS
        // tables in this schema there may be none to remove.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives name, SQL type, whether NOT NULL is required and the position in the
        // primary key, with 1 for `_id` and 0 for columns outside the key.
        final HashMap<String, TableInfo.Column> _columnsAllowedcontacts = new HashMap<String, TableInfo.Column>(3);
        _columnsAllowedcontacts.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsAllowedcontacts.put("display_name", new TableInfo.Column("display_name", "TEXT", true, 0, null, 1));
        _columnsAllowedcontacts.put("phone_number", new TableInfo.Column("phone_number", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAllowedcontacts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAllowedcontacts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAllowedcontacts = new TableInfo("allowedcontacts", _columnsAllowedcontacts, _foreignKeysAllowedcontacts, _indicesAllowedcontacts);
        final TableInfo _existingAllowedcontacts = TableInfo.read(_db, "allowedcontacts");
        // The check stops at the first mismatching table and returns a failure naming the entity
        // class with the expected and found layouts; later tables are not checked in that case.
        if (! _infoAllowedcontacts.equals(_existingAllowedcontacts)) {
          return new RoomOpenHelper.ValidationResult(false, "allowedcontacts(software.pelterel.kindersicherung.model.store.room.item.AllowedContactItem).\n"
                  + " Expected:\n" + _infoAllowedcontacts + "\n"
                  + " Found:\n" + _existingAllowedcontacts);
        }
        final HashMap<String, TableInfo.Column> _columnsApps = new HashMap<String, TableInfo.Column>(3);
        _columnsApps.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsApps.put("package", new TableInfo.Column("package", "TEXT", true, 0, null, 1));
        _columnsApps.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysApps = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesApps = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoApps = new TableInfo("apps", _columnsApps, _foreignKeysApps, _indicesApps);
        final TableInfo _existingApps = TableInfo.read(_db, "apps");
        if (! _infoApps.equals(_existingApps)) {
          return new RoomOpenHelper.ValidationResult(false, "apps(software.pelterel.kindersicherung.model.store.room.item.CategoryAppItem).\n"
                  + " Expected:\n" + _infoApps + "\n"
                  + " Found:\n" + _existingApps);
        }
        final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(7);
        _columnsCategories.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsCategories.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsCategories.put("time_configuration", new TableInfo.Column("time_configuration", "TEXT", true, 0, null, 1));
        // The last four category columns are declared nullable here; if the stored table had
        // last_use as NOT NULL, the TableInfo comparison would fail and the result would name
        // CategoryItem.
        _columnsCategories.put("last_use", new TableInfo.Column("last_use", "TEXT", false, 0, null, 1));
        _columnsCategories.put("last_use_duration", new TableInfo.Column("last_use_duration", "INTEGER", false, 0, null, 1));
        _columnsCategories.put("extra_time", new TableInfo.Column("extra_time", "INTEGER", false, 0, null, 1));
        _columnsCategories.put("temporarily_blocked", new TableInfo.Column("temporarily_blocked", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final TableInfo _existingCategories = TableInfo.read(_db, "categories");
        if (! _infoCategories.equals(_existingCategories)) {
          return new RoomOpenHelper.ValidationResult(false, "categories(software.pelterel.kindersicherung.model.store.room.item.CategoryItem).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        final HashMap<String, TableInfo.Column> _columnsParentChildDevices = new HashMap<String, TableInfo.Column>(7);
        _columnsParentChildDevices.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsParentChildDevices.put("device_id", new TableInfo.Column("device_id", "TEXT", true, 0, null, 1));
        _columnsParentChildDevices.put("device_status", new TableInfo.Column("device_status", "TEXT", true, 0, null, 1));
        _columnsParentChildDevices.put("local_change", new TableInfo.Column("local_change", "TEXT", false, 0, null, 1));
        _columnsParentChildDevices.put("server_change", new TableInfo.Column("server_change", "TEXT", false, 0, null, 1));
        _columnsParentChildDevices.put("last_change_time", new TableInfo.Column("last_change_time", "INTEGER", false, 0, null, 1));
        _columnsParentChildDevices.put("hidden", new TableInfo.Column("hidden", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysParentChildDevices = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesParentChildDevices = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoParentChildDevices = new TableInfo("parent_child_devices", _columnsParentChildDevices, _foreignKeysParentChildDevices, _indicesParentChildDevices);
        final TableInfo _existingParentChildDevices = TableInfo.read(_db, "parent_child_devices");
        if (! _infoParentChildDevices.equals(_existingParentChildDevices)) {
          return new RoomOpenHelper.ValidationResult(false, "parent_child_devices(software.pelterel.kindersicherung.model.store.room.item.ChildDeviceItem).\n"
                  + " Expected:\n" + _infoParentChildDevices + "\n"
                  + " Found:\n" + _existingParentChildDevices);
        }
        // The capacity 5 matches the five columns put below; the key is sequence_number rather
        // than `_id`.
        final HashMap<String, TableInfo.Column> _columnsUploadConfigChange = new HashMap<String, TableInfo.Column>(5);
        _columnsUploadConfigChange.put("sequence_number", new TableInfo.Column("sequence_number", "INTEGER", true, 1, null, 1));
        _columnsUploadConfigChange.put("target_device_id", new TableInfo.Column("target_device_id", "TEXT", true, 0, null, 1));
        _columnsUploadConfigChange.put("encrypted_change", new TableInfo.Column("encrypted_change", "TEXT", true, 0, null, 1));
        _columnsUploadConfigChange.put("cleartext_change", new TableInfo.Column("cleartext_change", "TEXT", true, 0, null, 1));
        _columnsUploadConfigChange.put("was_sent", new TableInfo.Column("was_sent", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUploadConfigChange = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUploadConfigChange = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUploadConfigChange = new TableInfo("upload_config_change", _columnsUploadConfigChange, _foreignKeysUploadConfigChange, _indicesUploadConfigChange);
        final TableInfo _existingUploadConfigChange = TableInfo.read(_db, "upload_config_change");
        if (! _infoUploadConfigChange.equals(_existingUploadConfigChange)) {
          return new RoomOpenHelper.ValidationResult(false, "upload_config_change(software.pelterel.kindersicherung.model.store.room.item.UploadConfigChange).\n"
                  + " Expected:\n" + _infoUploadConfigChange + "\n"
                  + " Found:\n" + _existingUploadConfigChange);
        }
        // Reached only when all five tables equal their expected TableInfo.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "eeb10d597e68b0fa123fc1e8c3319bd6", "95820761982c7ba79aaebdeb137f189b");
    final SupportSQLiteOpenHelper.Configuration.Builder _builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _builder.name(configuration.name);
    _builder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _config = _builder.build();
    // The platform open helper is built by the factory from the configuration, with the
    // RoomOpenHelper as its callback, so creating, upgrading and opening the file all go through
    // the delegate above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_config);
    return _helper;
  }
}
