package software.pelterel.kindersicherung.model.store.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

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

/**
 * Room database with five tables; each DAO is created lazily and at most once per instance.
 */
public final class AppDatabase_Impl extends AppDatabase {
  private volatile CategoryDao categoryDao;

  private volatile CategoryAppDao categoryAppDao;

  private volatile AllowedContactDao allowedContactDao;

  private volatile ChildDeviceDao childDeviceDao;

  private volatile UploadConfigChangeDao uploadConfigDao;

  @Override
  public AllowedContactDao allowedContactDao() {
    // Double-checked locking: the volatile read skips the lock once the DAO exists, and the second
    // check inside the lock stops two threads from each creating one.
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
  public void d() {
    super.a();
    // Deletes all rows from every table inside one transaction, so a failure rolls back and leaves
    // every table as it was.
    final b.h.a.b_2 db = super.i().a();
    try {
      super.c();
      db.b("DELETE FROM `allowedcontacts`");
      db.b("DELETE FROM `apps`");
      db.b("DELETE FROM `categories`");
      db.b("DELETE FROM `parent_child_devices`");
      db.b("DELETE FROM `upload_config_change`");
      // Marks the transaction successful; without this the end call in finally rolls all the
      // deletes back.
      super.n();
    } finally {
      super.f();
      // Checkpoint and VACUUM run after the transaction has ended, since VACUUM cannot run inside
      // a transaction; VACUUM is skipped while db.x() is true.
      db.d("PRAGMA wal_checkpoint(FULL)").close();
      if (!db.x()) {
        db.b("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker e() {
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Table names here must match those used in the clearing method and the schema, or observers
    // are not told about changes to a missing table.
    return new InvalidationTracker(this, shadowTablesMap, _viewTables, "allowedcontacts","apps","categories","parent_child_devices","upload_config_change");
  }

  @Override
  protected b.h.a.c_2 a(DatabaseConfiguration configuration) {
    // Schema version 7; changing an entity needs a new version and hash or validation below fails
    // on existing databases.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void a(b.h.a.b_2 _db) {
        _db.b("CREATE TABLE IF NOT EXISTS `allowedcontacts` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `display_name` TEXT NOT NULL, `phone_number` TEXT NOT NULL)");
        _db.b("CREATE TABLE IF NOT EXISTS `apps` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package` TEXT NOT NULL, `category_id` INTEGER NOT NULL)");
        _db.b("CREATE TABLE IF NOT EXISTS `categories` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `time_configuration` TEXT NOT NULL, `last_use` TEXT, `last_use_duration` INTEGER, `extra_time` INTEGER, `temporarily_blocked` INTEGER)");
        _db.b("CREATE TABLE IF NOT EXISTS `parent_child_devices` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `device_id` TEXT NOT NULL, `device_status` TEXT NOT NULL, `local_change` TEXT, `server_change` TEXT, `last_change_time` INTEGER, `hidden` INTEGER)");
        _db.b("CREATE TABLE IF NOT EXISTS `upload_config_change` (`sequence_number` INTEGER NOT NULL, `target_device_id` TEXT NOT NULL, `encrypted_change` TEXT NOT NULL, `cleartext_change` TEXT NOT NULL, `was_sent` INTEGER NOT NULL, PRIMARY KEY(`sequence_number`))");
        _db.b("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stored hash lets Room detect on open that the on-disk schema was made from a different
        // entity definition.
        _db.b("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'eeb10d597e68b0fa123fc1e8c3319bd6')");
      }

      @Override
      public void b(b.h.a.b_2 _db) {
        // Drops every table before callbacks run, used when the schema is rebuilt destructively.
        _db.b("DROP TABLE IF EXISTS `allowedcontacts`");
        _db.b("DROP TABLE IF EXISTS `apps`");
        _db.b("DROP TABLE IF EXISTS `categories`");
        _db.b("DROP TABLE IF EXISTS `parent_child_devices`");
        _db.b("DROP TABLE IF EXISTS `upload_config_change`");
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(b.h.a.b_2 _db) {
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(b.h.a.b_2 _db) {
        // The opened database is stored before callbacks run, so they see it already set.
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.a(_db);
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void f(b.h.a.b_2 _db) {
        androidx.room.t.c_2.a(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult g(b.h.a.b_2 _db) {
        // Each table is checked against the expected columns, types, nullability and primary-key
        // position; the first mismatch stops validation and reports expected and found layouts.
        final HashMap<String, androidx.room.t.g_2.a_2> _columnsAllowedcontacts = new HashMap<String, androidx.room.t.g_2.a_2>(3);
        _columnsAllowedcontacts.put("_id", new androidx.room.t.g_2.a_2("_id", "INTEGER", true, 1, null, 1));
        _columnsAllowedcontacts.put("display_name", new androidx.room.t.g_2.a_2("display_name", "TEXT", true, 0, null, 1));
        _columnsAllowedcontacts.put("phone_number", new androidx.room.t.g_2.a_2("phone_number", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.t.g_2.b_2> _foreignKeysAllowedcontacts = new HashSet<androidx.room.t.g_2.b_2>(0);
        final HashSet<androidx.room.t.g_2.d_2> _indicesAllowedcontacts = new HashSet<androidx.room.t.g_2.d_2>(0);
        final androidx.room.t.g_2 _infoAllowedcontacts = new androidx.room.t.g_2("allowedcontacts", _columnsAllowedcontacts, _foreignKeysAllowedcontacts, _indicesAllowedcontacts);
        final androidx.room.t.g_2 _existingAllowedcontacts = androidx.room.t.g_2.a(_db, "allowedcontacts");
        if (! _infoAllowedcontacts.equals(_existingAllowedcontacts)) {
          return new RoomOpenHelper.ValidationResult(false, "allowedcontacts(software.pelterel.kindersicherung.model.store.room.item.AllowedContactItem).\n"
                  + " Expected:\n" + _infoAllowedcontacts + "\n"
                  + " Found:\n" + _existingAllowedcontacts);
        }
        final HashMap<String, androidx.room.t.g_2.a_2> _columnsApps = new HashMap<String, androidx.room.t.g_2.a_2>(3);
        _columnsApps.put("_id", new androidx.room.t.g_2.a_2("_id", "INTEGER", true, 1, null, 1));
        _columnsApps.put("package", new androidx.room.t.g_2.a_2("package", "TEXT", true, 0, null, 1));
        _columnsApps.put("category_id", new androidx.room.t.g_2.a_2("category_id", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.t.g_2.b_2> _foreignKeysApps = new HashSet<androidx.room.t.g_2.b_2>(0);
        final HashSet<androidx.room.t.g_2.d_2> _indicesApps = new HashSet<androidx.room.t.g_2.d_2>(0);
        final androidx.room.t.g_2 _infoApps = new androidx.room.t.g_2("apps", _columnsApps, _foreignKeysApps, _indicesApps);
        final androidx.room.t.g_2 _existingApps = androidx.room.t.g_2.a(_db, "apps");
        if (! _infoApps.equals(_existingApps)) {
          return new RoomOpenHelper.ValidationResult(false, "apps(software.pelterel.kindersicherung.model.store.room.item.CategoryAppItem).\n"
                  + " Expected:\n" + _infoApps + "\n"
                  + " Found:\n" + _existingApps);
        }
        final HashMap<String, androidx.room.t.g_2.a_2> _columnsCategories = new HashMap<String, androidx.room.t.g_2.a_2>(7);
        _columnsCategories.put("_id", new androidx.room.t.g_2.a_2("_id", "INTEGER", true, 1, null, 1));
        _columnsCategories.put("title", new androidx.room.t.g_2.a_2("title", "TEXT", true, 0, null, 1));
        _columnsCategories.put("time_configuration", new androidx.room.t.g_2.a_2("time_configuration", "TEXT", true, 0, null, 1));
        // Columns marked false here are nullable, matching those declared without NOT NULL in the
        // CREATE statement; both must change together.
        _columnsCategories.put("last_use", new androidx.room.t.g_2.a_2("last_use", "TEXT", false, 0, null, 1));
        _columnsCategories.put("last_use_duration", new androidx.room.t.g_2.a_2("last_use_duration", "INTEGER", false, 0, null, 1));
        _columnsCategories.put("extra_time", new androidx.room.t.g_2.a_2("extra_time", "INTEGER", false, 0, null, 1));
        _columnsCategories.put("temporarily_blocked", new androidx.room.t.g_2.a_2("temporarily_blocked", "INTEGER", false, 0, null, 1));
        final HashSet<androidx.room.t.g_2.b_2> _foreignKeysCategories = new HashSet<androidx.room.t.g_2.b_2>(0);
        final HashSet<androidx.room.t.g_2.d_2> _indicesCategories = new HashSet<androidx.room.t.g_2.d_2>(0);
        final androidx.room.t.g_2 _infoCategories = new androidx.room.t.g_2("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final androidx.room.t.g_2 _existingCategories = androidx.room.t.g_2.a(_db, "categories");
        if (! _infoCategories.equals(_existingCategories)) {
          return new RoomOpenHelper.ValidationResult(false, "categories(software.pelterel.kindersicherung.model.store.room.item.CategoryItem).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        final HashMap<String, androidx.room.t.g_2.a_2> _columnsParentChildDevices = new HashMap<String, androidx.room.t.g_2.a_2>(7);
        _columnsParentChildDevices.put("_id", new androidx.room.t.g_2.a_2("_id", "INTEGER", true, 1, null, 1));
        _columnsParentChildDevices.put("device_id", new androidx.room.t.g_2.a_2("device_id", "TEXT", true, 0, null, 1));
        _columnsParentChildDevices.put("device_status", new androidx.room.t.g_2.a_2("device_status", "TEXT", true, 0, null, 1));
        _columnsParentChildDevices.put("local_change", new androidx.room.t.g_2.a_2("local_change", "TEXT", false, 0, null, 1));
        _columnsParentChildDevices.put("server_change", new androidx.room.t.g_2.a_2("server_change", "TEXT", false, 0, null, 1));
        _columnsParentChildDevices.put("last_change_time", new androidx.room.t.g_2.a_2("last_change_time", "INTEGER", false, 0, null, 1));
        _columnsParentChildDevices.put("hidden", new androidx.room.t.g_2.a_2("hidden", "INTEGER", false, 0, null, 1));
        final HashSet<androidx.room.t.g_2.b_2> _foreignKeysParentChildDevices = new HashSet<androidx.room.t.g_2.b_2>(0);
        final HashSet<androidx.room.t.g_2.d_2> _indicesParentChildDevices = new HashSet<androidx.room.t.g_2.d_2>(0);
        final androidx.room.t.g_2 _infoParentChildDevices = new androidx.room.t.g_2("parent_child_devices", _columnsParentChildDevices, _foreignKeysParentChildDevices, _indicesParentChildDevices);
        final androidx.room.t.g_2 _existingParentChildDevices = androidx.room.t.g_2.a(_db, "parent_child_devices");
        if (! _infoParentChildDevices.equals(_existingParentChildDevices)) {
          return new RoomOpenHelper.ValidationResult(false, "parent_child_devices(software.pelterel.kindersicherung.model.store.room.item.ChildDeviceItem).\n"
                  + " Expected:\n" + _infoParentChildDevices + "\n"
                  + " Found:\n" + _existingParentChildDevices);
        }
        final HashMap<String, androidx.room.t.g_2.a_2> _columnsUploadConfigChange = new HashMap<String, androidx.room.t.g_2.a_2>(5);
        // sequence_number is the primary key (position 1) instead of an autoincrement _id, so a
        // repeated sequence number conflicts with the row already stored.
        _columnsUploadConfigChange.put("sequence_number", new androidx.room.t.g_2.a_2("sequence_number", "INTEGER", true, 1, null, 1));
        _columnsUploadConfigChange.put("target_device_id", new androidx.room.t.g_2.a_2("target_device_id", "TEXT", true, 0, null, 1));
        _columnsUploadConfigChange.put("encrypted_change", new androidx.room.t.g_2.a_2("encrypted_change", "TEXT", true, 0, null, 1));
        _columnsUploadConfigChange.put("cleartext_change", new androidx.room.t.g_2.a_2("cleartext_change", "TEXT", true, 0, null, 1));
        _columnsUploadConfigChange.put("was_sent", new androidx.room.t.g_2.a_2("was_sent", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.t.g_2.b_2> _foreignKeysUploadConfigChange = new HashSet<androidx.room.t.g_2.b_2>(0);
        final HashSet<androidx.room.t.g_2.d_2> _indicesUploadConfigChange = new HashSet<androidx.room.t.g_2.d_2>(0);
        final androidx.room.t.g_2 _infoUploadConfigChange = new androidx.room.t.g_2("upload_config_change", _columnsUploadConfigChange, _foreignKeysUploadConfigChange, _indicesUploadConfigChange);
        final androidx.room.t.g_2 _existingUploadConfigChange = androidx.room.t.g_2.a(_db, "upload_config_change");
        if (! _infoUploadConfigChange.equals(_existingUploadConfigChange)) {
          return new RoomOpenHelper.ValidationResult(false, "upload_config_change(software.pelterel.kindersicherung.model.store.room.item.UploadConfigChange).\n"
                  + " Expected:\n" + _infoUploadConfigChange + "\n"
                  + " Found:\n" + _existingUploadConfigChange);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void e(b.h.a.b_2 _db) {
      }
    }, "eeb10d597e68b0fa123fc1e8c3319bd6", "95820761982c7ba79aaebdeb137f189b");
    final b.h.a.c_2.b_2.a_2 _builder = b.h.a.c_2.b_2.a(configuration.b);
    _builder.a(configuration.c);
    _builder.a(_openCallback);
    final b.h.a.c_2.b_2 _config = _builder.a();
    final b.h.a.c_2 _helper = configuration.a.a(_config);
    return _helper;
  }
}
