/*
 * Stores and reads chat topics and their member rows in a Room-managed SQLite database,
 * implementing IDaoTopic. The constructor sets up two insert adapters and one shared update
 * statement, and each write method reuses them inside its own transaction on __db. Read methods
 * bind their arguments into a pooled RoomSQLiteQuery and run it through DBUtil.query. They copy
 * each cursor row into a new value object, then close the cursor and release the query in finally
 * blocks. Topic rows map column for column onto Topic, while getMessageTopics renames selected
 * columns through SQL aliases to fill MessageTopic.
 */
package core.serve.repository.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import core.common.room.DateConverter;
import core.serve.vo.MessageTopic;
import core.serve.vo.Topic;
import core.serve.vo.TopicUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each query and write method first checks that it is not running inside a suspending transaction,
 * so calls are expected from ordinary blocking code. Every SQL string in the class is a constant
 * with bound parameters; caller values never become part of the SQL text.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IDaoTopic_Impl implements IDaoTopic {
  // Database handle shared by all methods. It owns the transactions and the connection that the
  // adapters and the update statement compile against.
  private final RoomDatabase __db;

  // Reused for every Topic write. Its insert(...) binds each element through bind(...) below and
  // executes the INSERT OR REPLACE once per element.
  private final EntityInsertionAdapter<Topic> __insertionAdapterOfTopic;

  // Plays the same role for TopicUser rows and is used only by insertWithUser.
  private final EntityInsertionAdapter<TopicUser> __insertionAdapterOfTopicUser;

  // Turns the raw lastMessageTime number into the value MessageTopic.setTime takes; only
  // getMessageTopics uses it.
  private final DateConverter __dateConverter = new DateConverter();

  // One compiled UPDATE reused across calls. Every acquire() must be paired with release() so the
  // next call can take the statement again.
  private final SharedSQLiteStatement __preparedStmtOfUpdateManagerName;

  // The adapters and the statement only record their SQL here; each is compiled when it is first
  // acquired.
  public IDaoTopic_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTopic = new EntityInsertionAdapter<Topic>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a new row that collides with an existing row on a primary or unique key
        // deletes that row and inserts this one. Re-inserting a known topic therefore overwrites
        // all 23 columns, including ones the caller left null.
        return "INSERT OR REPLACE INTO `Topic` (`topicId`,`menu`,`manager`,`name`,`thumbnail`,`fixTop`,`forceTop`,`onNotify`,`reserved`,`announcement`,`type`,`lastTime`,`lastSyncTime`,`username`,`orgId`,`companyId`,`sort`,`thumbnailUser`,`lastMessage`,`lastMessageTime`,`unReadCount`,`groupType`,`managerName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Topic value) {
        // Placeholder indexes follow the column list exactly: topicId is ?1 and managerName is
        // ?23. Adding or reordering a column means renumbering every later bind. Reference-typed
        // values are null-checked and bound as SQL NULL, while primitive getters such as
        // getTopicId are bound directly.
        stmt.bindLong(1, value.getTopicId());
        if (value.getMenu() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMenu());
        }
        if (value.getManager() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getManager());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getThumbnail());
        }
        // These four values come from getters bound without a null check, and the read methods
        // load them back with plain getInt.
        stmt.bindLong(6, value.getFixTop());
        stmt.bindLong(7, value.getForceTop());
        stmt.bindLong(8, value.getOnNotify());
        stmt.bindLong(9, value.getReserved());
        if (value.getAnnouncement() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAnnouncement());
        }
        // type, lastTime, lastSyncTime, companyId, lastMessageTime, unReadCount and groupType are
        // nullable numbers. A null keeps the column NULL instead of turning it into 0.
        if (value.getType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getType());
        }
        if (value.getLastTime() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getLastTime());
        }
        if (value.getLastSyncTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getLastSyncTime());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUsername());
        }
        if (value.getOrgId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getOrgId());
        }
        if (value.getCompanyId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getCompanyId());
        }
        if (value.getSort() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getSort());
        }
        if (value.getThumbnailUser() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getThumbnailUser());
        }
        if (value.getLastMessage() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getLastMessage());
        }
        if (value.getLastMessageTime() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getLastMessageTime());
        }
        if (value.getUnReadCount() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getUnReadCount());
        }
        if (value.getGroupType() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getGroupType());
        }
        if (value.getManagerName() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getManagerName());
        }
      }
    };
    this.__insertionAdapterOfTopicUser = new EntityInsertionAdapter<TopicUser>(__db) {
      @Override
      public String createQuery() {
        // Nine placeholders, filled in this order by bind below. OR REPLACE again overwrites any
        // existing member row that conflicts on a key.
        return "INSERT OR REPLACE INTO `TopicUser` (`topicId`,`member`,`nickname`,`thumbnail`,`removed`,`username`,`letters`,`creator`,`id`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TopicUser value) {
        // The same positional rule applies: topicId is ?1 and id is ?9. removed and creator are
        // bound without a null check, while id may be bound as NULL.
        stmt.bindLong(1, value.getTopicId());
        if (value.getMember() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMember());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNickname());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getThumbnail());
        }
        stmt.bindLong(5, value.getRemoved());
        if (value.getUsername() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUsername());
        }
        if (value.getLetters() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLetters());
        }
        stmt.bindLong(8, value.getCreator());
        if (value.getId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getId());
        }
      }
    };
    this.__preparedStmtOfUpdateManagerName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The new value comes first in the SQL, so updateManagerName binds the name at index 1 and
        // the manager account at index 2. Every topic whose manager equals the account is updated,
        // not only the first.
        final String _query = "UPDATE Topic SET managerName=? WHERE manager=?";
        return _query;
      }
    };
  }

  // Writes all given topics in one transaction. If any insert throws, setTransactionSuccessful is
  // skipped and endTransaction rolls the whole batch back. With zero arguments, the transaction
  // commits with nothing written.
  @Override
  public void insert(final Topic ... item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTopic.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Stores one topic and its member rows atomically. Both adapters run inside the same
  // transaction, so a failure on any TopicUser also undoes the topic write. The topic is written
  // first; if no members are passed, only the topic row changes.
  @Override
  public void insertWithUser(final Topic topic, final TopicUser ... item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTopic.insert(topic);
      __insertionAdapterOfTopicUser.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of Topic rows changed, as reported by executeUpdateDelete; 0 means no topic
  // has that manager. A null account binds NULL, and manager=NULL is never true in SQL, so the
  // count is then 0.
  @Override
  public int updateManagerName(final String account, final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateManagerName.acquire();
    int _argIndex = 1;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (account == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, account);
    }
    // The transaction opens only after both arguments are bound. The finally block ends it before
    // releasing the shared statement, so the statement goes back even when the update throws.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateManagerName.release(_stmt);
    }
  }

  // Looks up one topic by id and returns null when no row matches. Column indexes are resolved by
  // name once, before any row is read, and getColumnIndexOrThrow fails at once if an expected
  // column is absent. Only the first row is read.
  @Override
  public Topic queryById(final long topicId) {
    final String _sql = "SELECT * FROM Topic WHERE topicId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, topicId);
    __db.assertNotSuspendingTransaction();
    // The false flag tells DBUtil not to copy the result into memory, so the cursor stays tied to
    // the database until it is closed below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "menu");
      final int _cursorIndexOfManager = CursorUtil.getColumnIndexOrThrow(_cursor, "manager");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfFixTop = CursorUtil.getColumnIndexOrThrow(_cursor, "fixTop");
      final int _cursorIndexOfForceTop = CursorUtil.getColumnIndexOrThrow(_cursor, "forceTop");
      final int _cursorIndexOfOnNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "onNotify");
      final int _cursorIndexOfReserved = CursorUtil.getColumnIndexOrThrow(_cursor, "reserved");
      final int _cursorIndexOfAnnouncement = CursorUtil.getColumnIndexOrThrow(_cursor, "announcement");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTime");
      final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncTime");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgId");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfThumbnailUser = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUser");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfLastMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageTime");
      final int _cursorIndexOfUnReadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadCount");
      final int _cursorIndexOfGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "groupType");
      final int _cursorIndexOfManagerName = CursorUtil.getColumnIndexOrThrow(_cursor, "managerName");
      final Topic _result;
      // moveToFirst returning false is the not-found case, and it yields null.
      if(_cursor.moveToFirst()) {
        _result = new Topic();
        final long _tmpTopicId;
        _tmpTopicId = _cursor.getLong(_cursorIndexOfTopicId);
        _result.setTopicId(_tmpTopicId);
        final String _tmpMenu;
        // An Android cursor returns null from getString for a NULL column, so string fields need
        // no isNull check.
        _tmpMenu = _cursor.getString(_cursorIndexOfMenu);
        _result.setMenu(_tmpMenu);
        final String _tmpManager;
        _tmpManager = _cursor.getString(_cursorIndexOfManager);
        _result.setManager(_tmpManager);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _result.setThumbnail(_tmpThumbnail);
        final int _tmpFixTop;
        _tmpFixTop = _cursor.getInt(_cursorIndexOfFixTop);
        _result.setFixTop(_tmpFixTop);
        final int _tmpForceTop;
        _tmpForceTop = _cursor.getInt(_cursorIndexOfForceTop);
        _result.setForceTop(_tmpForceTop);
        final int _tmpOnNotify;
        _tmpOnNotify = _cursor.getInt(_cursorIndexOfOnNotify);
        _result.setOnNotify(_tmpOnNotify);
        final int _tmpReserved;
        _tmpReserved = _cursor.getInt(_cursorIndexOfReserved);
        _result.setReserved(_tmpReserved);
        final String _tmpAnnouncement;
        _tmpAnnouncement = _cursor.getString(_cursorIndexOfAnnouncement);
        _result.setAnnouncement(_tmpAnnouncement);
        final Integer _tmpType;
        // getInt on a NULL column yields 0, so nullable numbers check isNull first to keep NULL
        // apart from a stored 0. For example, a NULL type comes back as null, not 0.
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        _result.setType(_tmpType);
        final Long _tmpLastTime;
        if (_cursor.isNull(_cursorIndexOfLastTime)) {
          _tmpLastTime = null;
        } else {
          _tmpLastTime = _cursor.getLong(_cursorIndexOfLastTime);
        }
        _result.setLastTime(_tmpLastTime);
        final Long _tmpLastSyncTime;
        if (_cursor.isNull(_cursorIndexOfLastSyncTime)) {
          _tmpLastSyncTime = null;
        } else {
          _tmpLastSyncTime = _cursor.getLong(_cursorIndexOfLastSyncTime);
        }
        _result.setLastSyncTime(_tmpLastSyncTime);
        final String _tmpUsername;
        _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        _result.setUsername(_tmpUsername);
        final String _tmpOrgId;
        _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
        _result.setOrgId(_tmpOrgId);
        final Long _tmpCompanyId;
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _tmpCompanyId = null;
        } else {
          _tmpCompanyId = _cursor.getLong(_cursorIndexOfCompanyId);
        }
        _result.setCompanyId(_tmpCompanyId);
        final String _tmpSort;
        _tmpSort = _cursor.getString(_cursorIndexOfSort);
        _result.setSort(_tmpSort);
        final String _tmpThumbnailUser;
        _tmpThumbnailUser = _cursor.getString(_cursorIndexOfThumbnailUser);
        _result.setThumbnailUser(_tmpThumbnailUser);
        final String _tmpLastMessage;
        _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        _result.setLastMessage(_tmpLastMessage);
        final Long _tmpLastMessageTime;
        if (_cursor.isNull(_cursorIndexOfLastMessageTime)) {
          _tmpLastMessageTime = null;
        } else {
          _tmpLastMessageTime = _cursor.getLong(_cursorIndexOfLastMessageTime);
        }
        _result.setLastMessageTime(_tmpLastMessageTime);
        final Integer _tmpUnReadCount;
        if (_cursor.isNull(_cursorIndexOfUnReadCount)) {
          _tmpUnReadCount = null;
        } else {
          _tmpUnReadCount = _cursor.getInt(_cursorIndexOfUnReadCount);
        }
        _result.setUnReadCount(_tmpUnReadCount);
        final Integer _tmpGroupType;
        if (_cursor.isNull(_cursorIndexOfGroupType)) {
          _tmpGroupType = null;
        } else {
          _tmpGroupType = _cursor.getInt(_cursorIndexOfGroupType);
        }
        _result.setGroupType(_tmpGroupType);
        final String _tmpManagerName;
        _tmpManagerName = _cursor.getString(_cursorIndexOfManagerName);
        _result.setManagerName(_tmpManagerName);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // These steps run even if a column lookup or setter throws. release puts the RoomSQLiteQuery
      // back into Room's shared pool, so _statement must not be used afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns null in two cases: no topic has that id, or the topic's lastSyncTime is NULL. Callers
  // cannot tell the two apart from the result.
  @Override
  public Long queryLastSyncTimeById(final long topicId) {
    final String _sql = "SELECT lastSyncTime FROM Topic WHERE topicId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, topicId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      if(_cursor.moveToFirst()) {
        // Index 0 is the only selected column, so no lookup by name is needed.
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // SQL aliases rename topicId, thumbnail, name, lastMessageTime and lastMessage to id, icon,
  // title, time and news, so the cursor columns line up with MessageTopic's setters. Rows with
  // type 3 are included whatever their username; other rows only when username equals account.
  @Override
  public List<MessageTopic> getMessageTopics(final String account) {
    // Under SQL's three-valued logic, a row with NULL type matches neither branch, since type!=3
    // and type=3 are both NULL, so such topics are left out. With a null account, username=NULL is
    // never true and only type 3 rows come back. Rows with equal fixTop have no defined order
    // among themselves.
    final String _sql = "SELECT topicId as id,thumbnail as icon ,name as title,lastMessageTime as time,lastMessage as news,type,companyId FROM Topic WHERE (type!=3 AND username=? ) OR type=3 ORDER BY fixTop DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfNews = CursorUtil.getColumnIndexOrThrow(_cursor, "news");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      // The list is presized from the row count. No matches yields an empty list, never null.
      final List<MessageTopic> _result = new ArrayList<MessageTopic>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MessageTopic _item;
        _item = new MessageTopic();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTime);
        }
        // time is read as a nullable Long and passed through the converter rather than set
        // directly.
        _item.setTime(__dateConverter.revertDate(_tmp));
        final String _tmpNews;
        _tmpNews = _cursor.getString(_cursorIndexOfNews);
        _item.setNews(_tmpNews);
        final Integer _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpCompanyId;
        // companyId is read as text here, while queryById reads the same column as a Long. SQLite
        // hands back a stored integer as its decimal text.
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        _item.setCompanyId(_tmpCompanyId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the account's topics whose reserved flag is exactly 1, with higher fixTop first. No
  // match, or a null account, gives an empty list. Each row is copied into a Topic the same way as
  // in queryById, so a new Topic column must be mapped in both places.
  @Override
  public List<Topic> getReserved(final String account) {
    final String _sql = "SELECT * FROM Topic WHERE reserved =1 AND username=? ORDER BY fixTop DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "menu");
      final int _cursorIndexOfManager = CursorUtil.getColumnIndexOrThrow(_cursor, "manager");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfFixTop = CursorUtil.getColumnIndexOrThrow(_cursor, "fixTop");
      final int _cursorIndexOfForceTop = CursorUtil.getColumnIndexOrThrow(_cursor, "forceTop");
      final int _cursorIndexOfOnNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "onNotify");
      final int _cursorIndexOfReserved = CursorUtil.getColumnIndexOrThrow(_cursor, "reserved");
      final int _cursorIndexOfAnnouncement = CursorUtil.getColumnIndexOrThrow(_cursor, "announcement");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTime");
      final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncTime");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgId");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfThumbnailUser = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUser");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfLastMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageTime");
      final int _cursorIndexOfUnReadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadCount");
      final int _cursorIndexOfGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "groupType");
      final int _cursorIndexOfManagerName = CursorUtil.getColumnIndexOrThrow(_cursor, "managerName");
      final List<Topic> _result = new ArrayList<Topic>(_cursor.getCount());
      // Unlike queryById, this reads every matching row, stepping with moveToNext from before the
      // first row.
      while(_cursor.moveToNext()) {
        final Topic _item;
        _item = new Topic();
        final long _tmpTopicId;
        _tmpTopicId = _cursor.getLong(_cursorIndexOfTopicId);
        _item.setTopicId(_tmpTopicId);
        final String _tmpMenu;
        _tmpMenu = _cursor.getString(_cursorIndexOfMenu);
        _item.setMenu(_tmpMenu);
        final String _tmpManager;
        _tmpManager = _cursor.getString(_cursorIndexOfManager);
        _item.setManager(_tmpManager);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.setThumbnail(_tmpThumbnail);
        final int _tmpFixTop;
        _tmpFixTop = _cursor.getInt(_cursorIndexOfFixTop);
        _item.setFixTop(_tmpFixTop);
        final int _tmpForceTop;
        _tmpForceTop = _cursor.getInt(_cursorIndexOfForceTop);
        _item.setForceTop(_tmpForceTop);
        final int _tmpOnNotify;
        _tmpOnNotify = _cursor.getInt(_cursorIndexOfOnNotify);
        _item.setOnNotify(_tmpOnNotify);
        final int _tmpReserved;
        _tmpReserved = _cursor.getInt(_cursorIndexOfReserved);
        _item.setReserved(_tmpReserved);
        final String _tmpAnnouncement;
        _tmpAnnouncement = _cursor.getString(_cursorIndexOfAnnouncement);
        _item.setAnnouncement(_tmpAnnouncement);
        final Integer _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final Long _tmpLastTime;
        if (_cursor.isNull(_cursorIndexOfLastTime)) {
          _tmpLastTime = null;
        } else {
          _tmpLastTime = _cursor.getLong(_cursorIndexOfLastTime);
        }
        _item.setLastTime(_tmpLastTime);
        final Long _tmpLastSyncTime;
        if (_cursor.isNull(_cursorIndexOfLastSyncTime)) {
          _tmpLastSyncTime = null;
        } else {
          _tmpLastSyncTime = _cursor.getLong(_cursorIndexOfLastSyncTime);
        }
        _item.setLastSyncTime(_tmpLastSyncTime);
        final String _tmpUsername;
        _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        _item.setUsername(_tmpUsername);
        final String _tmpOrgId;
        _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
        _item.setOrgId(_tmpOrgId);
        final Long _tmpCompanyId;
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _tmpCompanyId = null;
        } else {
          _tmpCompanyId = _cursor.getLong(_cursorIndexOfCompanyId);
        }
        _item.setCompanyId(_tmpCompanyId);
        final String _tmpSort;
        _tmpSort = _cursor.getString(_cursorIndexOfSort);
        _item.setSort(_tmpSort);
        final String _tmpThumbnailUser;
        _tmpThumbnailUser = _cursor.getString(_cursorIndexOfThumbnailUser);
        _item.setThumbnailUser(_tmpThumbnailUser);
        final String _tmpLastMessage;
        _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        _item.setLastMessage(_tmpLastMessage);
        final Long _tmpLastMessageTime;
        if (_cursor.isNull(_cursorIndexOfLastMessageTime)) {
          _tmpLastMessageTime = null;
        } else {
          _tmpLastMessageTime = _cursor.getLong(_cursorIndexOfLastMessageTime);
        }
        _item.setLastMessageTime(_tmpLastMessageTime);
        final Integer _tmpUnReadCount;
        if (_cursor.isNull(_cursorIndexOfUnReadCount)) {
          _tmpUnReadCount = null;
        } else {
          _tmpUnReadCount = _cursor.getInt(_cursorIndexOfUnReadCount);
        }
        _item.setUnReadCount(_tmpUnReadCount);
        final Integer _tmpGroupType;
        if (_cursor.isNull(_cursorIndexOfGroupType)) {
          _tmpGroupType = null;
        } else {
          _tmpGroupType = _cursor.getInt(_cursorIndexOfGroupType);
        }
        _item.setGroupType(_tmpGroupType);
        final String _tmpManagerName;
        _tmpManagerName = _cursor.getString(_cursorIndexOfManagerName);
        _item.setManagerName(_tmpManagerName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists the type converter classes this DAO needs Room to supply. The list is empty, and the
  // DateConverter used above is created by this class itself.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
