/*
 * Keeps a registry of SQLite databases by file name and wraps an Android SQLiteOpenHelper for the
 * app's address, shopping-cart and config tables. init stores the Context and builds the default
 * instance, which the static cart helpers fetch from the registry, so they must run after init.
 * The insert, update, delete, execSQL, count and query methods without a DataBase parameter each
 * lock on the instance's helper, open the shared static connection, run their statement and close
 * the helper in a finally block. Query results reach callers through a QueryCall callback that
 * reads the cursor before it is closed.
 */
package com.caldadex.activity.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.widget.Toast;

import com.caldadex.activity.CaldaDexApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataBase
{
    /**
     * Instances keyed by database file name; recreate and remove keep at most one instance per
     * name.
     */
    private static Map<String, DataBase> dataBaseMap = new HashMap<String, DataBase>();

    /**
     * Default database file; init and all the static cart helpers use this name.
     */
    public static String XZHUANG_DB = "xzhuang.sqlite";

    /**
     * Schema version handed to SQLiteOpenHelper; raising it makes the helper call onUpgrade with
     * the new value.
     */
    private final int DB_VERSION_LAST = 1;

    private final String SYSTEM_CONFIG_DROP = "DROP TABLE IF EXISTS system_config;";

    private final String SHOPPINGCAR_DROP="DROP TABLE IF EXISTS shoppingcar;";

    private final String ADDRESS_DROP = "DROP TABLE IF EXISTS address;";

    private final String SYSTEM_CONFIG_CREATE =
            "CREATE TABLE system_config (_id INTEGER PRIMARY KEY AUTOINCREMENT,sys_key text, sys_value TEXT)";

    /**
     * Column names here must match the DBShoppingCar constants and the strings the static helpers
     * read by name; objectPrice is stored as text while count is an INTEGER.
     */
    private final String SHOPPINGCAR_CREATE="CREATE TABLE shoppingcar (_id INTEGER PRIMARY KEY AUTOINCREMENT,objectId text,objectName text, objectPrice text, count INTEGER, userId text,huoHao text,zhekouInfo text,imageUrl text);";

    private final String ADDRESS_CAREATE ="CREATE TABLE address (_id INTEGER PRIMARY KEY AUTOINCREMENT,address text,userId text,person text,phone text);";

    public DatabaseHelper DBHelper;

    /**
     * One connection shared by every instance because it is static; open() sets it, and the
     * DataBase-parameter overloads and transaction methods read it directly.
     */
    static SQLiteDatabase db;

    /**
     * Set by init; recreate passes it to each new helper, so recreate needs init to have set it
     * first.
     */
    static Context context;

    /**
     * Returns null for a name never passed to recreate or already removed.
     */
    public static DataBase getDataBase(String xzhuangDb)
    {
        return dataBaseMap.get(xzhuangDb);
    }

    public static void init(Context context)
    {
        DataBase.context = context;
        DataBase.recreate(XZHUANG_DB);
    }

    /**
     * Closes any existing instance for the name before replacing it, so the old helper's
     * connection is released; the class-level lock stops two callers from registering instances
     * for the same name at once.
     */
    public static synchronized DataBase recreate(String db)
    {
        DataBase dataBase = dataBaseMap.get(db);
        if (dataBase != null)
            dataBase.close();

        dataBase = new DataBase(context, db);

        dataBaseMap.put(db, dataBase);

        return dataBase;
    }

    /**
     * Closes and unregisters the instance; an unknown name does nothing.
     */
    public static synchronized void remove(String dbName)
    {
        DataBase dataBase = dataBaseMap.get(dbName);

        if (dataBase != null)
        {
            dataBase.close();
            dataBaseMap.remove(dbName);
        }
    }

    protected DataBase(Context mCtx, String dbName)
    {
        this.DBHelper = new DatabaseHelper(mCtx, dbName);
    }

    /**
     * Reuses the static connection while it is open; otherwise asks the helper for a writable one,
     * which runs onCreate the first time the file is created.
     */
    public SQLiteDatabase open() throws SQLException
    {
        if (null == db || !db.isOpen())
            db = DBHelper.getWritableDatabase();

        return db;
    }

    /**
     * The transaction methods act on the static connection directly, so open() must have been
     * called first.
     */
    public void beginTransaction()
    {
        db.beginTransaction();
    }

    public void setTransactionSuccessful()
    {
        db.setTransactionSuccessful();
    }

    public void endTransaction()
    {
        db.endTransaction();
    }

    /**
     * Closing the helper closes the connection it handed out, so the next open() gets a fresh one.
     */
    public void close()
    {
        DBHelper.close();
    }

    /**
     * Column-name constants for the shoppingcar table; DB_NAME holds the table name rather than a
     * file name.
     */
    public static final class DBShoppingCar{
        public final static String DB_NAME="shoppingcar";
        public final static String ID="_id";
        public final static String objectId="objectId";
        public final static String objectName="objectName";
        public final static String objectPrice="objectPrice";
        public final static String count="count";
        public final static String userId="userId";
        public final static String huoHao="huoHao";
        public final static String zhekouInfo="zhekouInfo";
        public final static String imageUrl="imageUrl";
    }
    
    /**
     * Column-name constants for the address table; DB_NAME holds the table name.
     */
    public static final class DBAddress
    {
        public final static String DB_NAME="address";

        public final static String ID="_id";

        public final static String ADDRESS="address";

        public final static String USER_ID="userId";

        public final static String PERSON="person";

        public final static String PHONE="phone";

    }
    
    //将该类定义成私有的，外界无法访问
    private class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context, String xzhuangDb)
        {
            super(context, xzhuangDb, null, DB_VERSION_LAST);
        }

        /**
         * Each table is dropped before it is created, so onCreate leaves three empty tables even
         * if some of them already exist.
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL(ADDRESS_DROP);
            db.execSQL(ADDRESS_CAREATE);
            
            db.execSQL(SHOPPINGCAR_DROP);
            db.execSQL(SHOPPINGCAR_CREATE);
            
            db.execSQL(SYSTEM_CONFIG_DROP);
            db.execSQL(SYSTEM_CONFIG_CREATE);
        }

        /**
         * Only a newVersion of 0 rebuilds the tables through onCreate; any other version leaves
         * the schema and data as they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {

            switch (newVersion)
            {
            case 0:
                onCreate(db);
                break;

            }

        }

    }

    /**
     * Builds SELECT COUNT(*) with an optional where clause: for table address and where userId=?
     * the SQL is SELECT COUNT(*) FROM address where userId=?, with selectionArgs filling the
     * placeholders. Returns -1 if the cursor has no first row, and closes both cursor and helper
     * in finally.
     */
    public long rawCount(String table, String where, String selectionArgs[])
    {
        Cursor cursor = null;
        long returnCount = -1L;
        synchronized (this.DBHelper)
        {
            try
            {
                String sql = "SELECT COUNT(*) FROM " + table;
                if (!TextUtils.isEmpty(where))
                    sql += " where " + where;
                SQLiteDatabase db = open();
                cursor = db.rawQuery(sql, selectionArgs);

                if (cursor.moveToFirst())
                {
                    returnCount = cursor.getLong(0);
                }
            }
            finally
            {
                if (null != cursor)
                    cursor.close();

                close();
            }
            return returnCount;
        }

    }

    /**
     * Opens, delegates to the overload below and closes in finally even when the delete throws;
     * locking on DBHelper keeps other calls on this instance from closing the connection
     * mid-statement.
     */
    public int delete(String where, String[] whereArgs, String table)
    {
        synchronized (this.DBHelper)
        {
            try
            {
                open();

                return delete(this, where, whereArgs, table);
            }
            finally
            {
                close();
            }
        }
    }

    /**
     * Uses the static connection without opening it, so the caller must have opened it; returns
     * the number of rows deleted.
     */
    public int delete(DataBase dataBase, String where, String[] whereArgs, String table)
    {
        synchronized (this.DBHelper)
        {
            return db.delete(table, where, whereArgs);
        }
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
     */
    public long insert(String table, String nullColumnHack, ContentValues cv)
    {
        synchronized (this.DBHelper)
        {
            try
            {
                open();

                return insert(this, table, nullColumnHack, cv);

            }
            finally
            {
                close();
            }
        }
    }

    /**
     * Like the other DataBase-parameter overloads, this relies on the caller having opened the
     * static connection.
     */
    public long insert(DataBase dataBase, String table, String nullColumnHack, ContentValues cv)
    {
        synchronized (this.DBHelper)
        {
            return db.insert(table, nullColumnHack, cv);
        }
    }

    /**
     * Returns the number of rows changed, opening and closing around the delegate like delete.
     */
    public int update(String table, String where, String[] whereArgs, ContentValues cv)
    {
        synchronized (this.DBHelper)
        {
            try
            {
                open();

                return update(this, table, where, whereArgs, cv);
            }
            finally
            {
                close();
            }
        }
    }

    public int update(DataBase dataBase, String table, String where, String[] whereArgs, ContentValues cv)
    {
        synchronized (this.DBHelper)
        {
            return db.update(table, cv, where, whereArgs);
        }
    }

    /**
     * Runs a statement with bound arguments, opening before and closing after in the same way as
     * the other wrappers.
     */
    public void execSQL(String sql, Object[] oa)
    {
        synchronized (this.DBHelper)
        {
            try
            {
                open();

                execSQL(this, sql, oa);
            }
            finally
            {
                close();
            }
        }
    }

    public void execSQL(DataBase dataBase, String sql, Object[] oa)
    {
        synchronized (this.DBHelper)
        {
            db.execSQL(sql, oa);
        }
    }

    /**
     * Called with the open cursor; the cursor and helper are closed right after it returns, so it
     * must copy what it needs into the returned object.
     */
    public interface QueryCall
    {
        public Object queryCall(SQLiteDatabase db, Cursor cursor);
    }

    /**
     * Any exception from the query or the callback is printed and swallowed, so a null return
     * means either a failure or a callback that returned null.
     */
    public Object query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit, QueryCall qc)
    {
        Cursor cursor = null;
        Object obj = null;

        synchronized (this.DBHelper)
        {
            try
            {
                SQLiteDatabase db = open();

                cursor =
                        db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

                obj = qc.queryCall(db, cursor);

            }
            catch (Exception e)
            {
                System.out.println(e);
            }
            finally
            {
                if (null != cursor)
                    cursor.close();
                close();
            }

            return obj;
        }
    }

    /**
     * Passes distinct as false.
     */
    public Object query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, String limit, QueryCall qc)
    {
        return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit, qc);
    }

    /**
     * Passes a null limit, so every matching row is returned.
     */
    public Object query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, QueryCall qc)
    {
        return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null, qc);
    }
    
    /**
     * Counts every row in shoppingcar; at 20 or more it shows a toast and returns false without
     * inserting, so with 19 rows one more insert is allowed and the total becomes 20. The userId
     * column is filled from the bean's user token.
     */
    public static boolean saveShoppingCar(ShoppingCarBean shoppingCar) {

        List<ShoppingCarBean> list = searchShoppingCarAll("");
        boolean flag=true;
        if(list.size()>=20) {
            Toast.makeText(CaldaDexApplication.getApplication(), "商品种类限量最多加入20件!", Toast.LENGTH_LONG).show();
            flag=false;
        }else {
            DataBase shopDB = DataBase.getDataBase(DataBase.XZHUANG_DB);
            ContentValues sysCV = new ContentValues();
            sysCV.put("count",shoppingCar.getCount());
            sysCV.put("huoHao",shoppingCar.getHuohao());
            sysCV.put("imageUrl",shoppingCar.getImageUrl());
            sysCV.put("objectId",shoppingCar.getObjectId());
            sysCV.put("objectName",shoppingCar.getObjectName());
            sysCV.put("objectPrice",shoppingCar.getObjectPrice());
            sysCV.put("userId",shoppingCar.getUserToken());
            sysCV.put("zhekouInfo",shoppingCar.getZhekouInfo());
            shopDB.insert("shoppingcar", null, sysCV);
        }
        return flag;
    }

    /**
     * Sums count across all rows with this objectId: two rows of 12 and 8 give 20, so a toast
     * shows and false is returned, while a sum of 19 returns true. Nothing is written.
     */
    public static boolean isAdd(String objectid) {
        
        List<ShoppingCarBean> cars = searchShoppingCarBean(objectid);
        int count = 0;
        int size = cars.size();
        for(int i=0;i<size;i++) {
            count=count+cars.get(i).getCount();
        }
        boolean flag=true;
        if(count>=20) {
            Toast.makeText(CaldaDexApplication.getApplication(), "每种商品限量最多加入20件!", Toast.LENGTH_LONG).show();
            flag=false;
        }
        return flag;
    }
    
    /**
     * Reads every shoppingcar row and maps each column into a ShoppingCarBean by name. If query
     * fails it returns null, addAll then throws, and the catch leaves the list empty.
     */
    public static List<ShoppingCarBean> searchShoppingCarAll(String uid) {
        
        DataBase shopDB = DataBase.getDataBase(DataBase.XZHUANG_DB);
        List<ShoppingCarBean> shoppingCars = new ArrayList<ShoppingCarBean>();
                try
                {
                    shoppingCars.addAll((Collection<ShoppingCarBean>) shopDB.query("shoppingcar", null, 
                            null, null,null, null, null, new QueryCall()
                    {
                        @Override
                        public Object queryCall(SQLiteDatabase db, Cursor cursor)
                        {
                            List<ShoppingCarBean> shoppingCarstemp = new ArrayList<ShoppingCarBean>();
                            // moveToNext starts before the first row, so each row is read exactly
                            // once and an empty table gives an empty list.
                            while (null != cursor && cursor.moveToNext())
                            {
                                ShoppingCarBean carBean=new ShoppingCarBean();
                                int count=cursor.getInt(cursor.getColumnIndex("count"));
                                String huoHao=cursor.getString(cursor.getColumnIndex("huoHao"));
                                String imageUrl=cursor.getString(cursor.getColumnIndex("imageUrl"));
                                String objectId=cursor.getString(cursor.getColumnIndex("objectId"));
                                String objectName=cursor.getString(cursor.getColumnIndex("objectName"));
                                String objectPrice=cursor.getString(cursor.getColumnIndex("objectPrice"));
                                String userToken=cursor.getString(cursor.getColumnIndex("userId"));
                                String zhekouInfo=cursor.getString(cursor.getColumnIndex("zhekouInfo"));
                                carBean.setCount(count);
                                carBean.setHuohao(huoHao);
                                carBean.setImageUrl(imageUrl);
                                carBean.setObjectId(objectId);
                                carBean.setObjectName(objectName);
                                carBean.setObjectPrice(objectPrice);
                                carBean.setUserToken(userToken);
                                carBean.setZhekouInfo(zhekouInfo);
                                
                                shoppingCarstemp.add(carBean);
                            }

                            return shoppingCarstemp;
                        }
                    }));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                
                
        return shoppingCars;
    }

    /**
     * Same mapping as searchShoppingCarAll, limited to rows whose objectId equals id; an unmatched
     * id gives an empty list.
     */
    public static List<ShoppingCarBean> searchShoppingCarBean(String id) {
        
        DataBase shopDB = DataBase.getDataBase(DataBase.XZHUANG_DB);
        List<ShoppingCarBean> shoppingCars = new ArrayList<ShoppingCarBean>();
                try
                {
                    // Exact match on objectId, as in update and delete.
                    shoppingCars.addAll((Collection<ShoppingCarBean>) shopDB.query("shoppingcar", null, "objectId=?",
                            new String[]
                            { id }, null, null, null, new QueryCall()
                    {
                        @Override
                        public Object queryCall(SQLiteDatabase db, Cursor cursor)
                        {
                            
                            List<ShoppingCarBean> shoppingCarstemp = new ArrayList<ShoppingCarBean>();
                            while (null != cursor && cursor.moveToNext())
                            {
                                ShoppingCarBean carBean=new ShoppingCarBean();
                                int count=cursor.getInt(cursor.getColumnIndex("count"));
                                String huoHao=cursor.getString(cursor.getColumnIndex("huoHao"));
                                String imageUrl=cursor.getString(cursor.getColumnIndex("imageUrl"));
                                String objectId=cursor.getString(cursor.getColumnIndex("objectId"));
                                String objectName=cursor.getString(cursor.getColumnIndex("objectName"));
                                String objectPrice=cursor.getString(cursor.getColumnIndex("objectPrice"));
                                String userToken=cursor.getString(cursor.getColumnIndex("userId"));
                                String zhekouInfo=cursor.getString(cursor.getColumnIndex("zhekouInfo"));
                                carBean.setCount(count);
                                carBean.setHuohao(huoHao);
                                carBean.setImageUrl(imageUrl);
                                carBean.setObjectId(objectId);
                                carBean.setObjectName(objectName);
                                carBean.setObjectPrice(objectPrice);
                                carBean.setUserToken(userToken);
                                carBean.setZhekouInfo(zhekouInfo);
                                
                                shoppingCarstemp.add(carBean);
                            }

                            return shoppingCarstemp;
                        }
                    }));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
        return shoppingCars;
    }

    /**
     * Overwrites count on every row with this objectId rather than adding to it, so passing 3
     * leaves each matching row at 3; returns the rows changed, where 0 means no such product.
     */
    public static int updateProductById(String id, int count) {
        DataBase shopDB = DataBase.getDataBase(DataBase.XZHUANG_DB);
        ContentValues sysCV = new ContentValues();
        sysCV.put("count", count);  
        // Exact match on objectId, so an id containing % or _ updates only its own row.
        int result= shopDB.update("shoppingcar", "objectId=?", new String[]{id},sysCV);
        return result;
    }

    public static void deleteProductById(String id) {
        // getDataBase returns null before init has run, which would make the delete below throw.
        DataBase shopDB = DataBase.getDataBase(DataBase.XZHUANG_DB);
        // Same exact match as updateProductById.
        shopDB.delete("objectId=?", new String[]{id}, "shoppingcar");
    }
}
