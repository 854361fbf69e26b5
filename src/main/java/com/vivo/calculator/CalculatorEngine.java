/*
 * Keeps three separate calculator engines, each a lazily created static instance: the main one and
 * two built with the Ex and Exchange flavours of Expression. Each engine has a concurrent cache,
 * keyed by database index, of per-expression state: the expression, its degree mode, result
 * digits, precision offsets, the computed value and any running task. Index 0 is always the
 * expression being edited; key methods insert tokens into it and set a per-engine dirty flag that
 * stops its cached result from being reused. Evaluation requests either report cached digits at
 * once or start an AsyncTask that evaluates in the background under a Handler-posted timeout and
 * reports to a listener on the UI thread. Expressions are stored as serialized Database rows for
 * history, memory and saved state, and are read back lazily.
 */
package com.vivo.calculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.calculator.ui.KeyMapper;
import app.calculator.ui.StringUtils;
import app.calculator.util.CalculatorUtils;
import app.calculator.util.FormulaUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import vivo.util.VLog;

/**
 * Implementing Expression.TextMetrics lets an expression being evaluated call back into this
 * engine. Through it, the background tasks, which pass CalculatorEngine.this to eval, evalEx and
 * evalExchange, can read other indices' expressions, values and degree modes, and can publish
 * values through putResult and its variants.
 */
public class CalculatorEngine implements Expression.TextMetrics {
    /**
     * Receives memory-state changes and the cancelled and timeout notices. It may be null; every
     * use copies it into a local and checks it first.
     */
    private MemoryListener callback;
    /**
     * Tag handed to onMemoryOperation with the timeout notice, so a listener can recognise that
     * message.
     */
    public static String TIMEOUT = "timeout";
    /**
     * Fixed metrics of 18 characters and zero credits. They are used by evaluations the engine
     * starts for itself (restoring saved and memory indices), where there is no display to
     * measure.
     */
    private final DefaultTextMetrics defaultMetrics = new DefaultTextMetrics();
    /**
     * Set by SetIndexCallback once a restored saved expression has evaluated without error.
     */
    private long savedIndex;
    /**
     * Database index of the memory value; 0 means no memory. setMemoryIndex also persists it under
     * "memory_index", while several paths assign the field directly without persisting.
     */
    private long memoryIndex;
    /**
     * One static instance per flavour, each created on its first getInstance, getInstanceEx or
     * getInstanceExchange call.
     */
    private static CalculatorEngine instance;
    private static CalculatorEngine instanceEx;
    private static CalculatorEngine instanceExchange;
    /**
     * Maps a boxed Long database index to its ExprInfo, and key 0 holds mainInfo. Background tasks
     * reach the map through putResult and the TextMetrics getters while the UI thread also reads
     * and writes it.
     */
    private ConcurrentHashMap mainCache = new ConcurrentHashMap();
    private ExprInfo mainInfo;
    /**
     * Ex counterpart of mainCache: key 0 holds exInfo, and rows of kind 1 are loaded on demand by
     * ensureExCached.
     */
    private ConcurrentHashMap exCache = new ConcurrentHashMap();
    private ExInfo exInfo;
    /**
     * Exchange counterpart of mainCache: key 0 holds exchangeInfo, and rows of kind 2 are loaded
     * on demand by ensureExchangeCached.
     */
    private ConcurrentHashMap exchangeCache = new ConcurrentHashMap();
    private ExchangeInfo exchangeInfo;
    /**
     * True while the main index-0 expression has changed since its last evaluation started. While
     * it is set, evaluateAndNotifyMain and requireResult ignore the cached text for index 0, and
     * evaluateResult clears it after starting a task.
     */
    private boolean mainDirty;
    /**
     * Same role as mainDirty for the Ex engine's index 0; evaluateExResult clears it.
     */
    private boolean exDirty;
    /**
     * Same role as mainDirty for the Exchange engine's index 0; evaluateExchangeResult clears it.
     */
    private boolean exchangeDirty;
    /**
     * Latches to true once any append adds a key for which KeyMapper.isTrigFunction holds.
     * clearMain and collapse reset it, and the restoreInstanceState methods reassign it from its
     * own current value.
     */
    private boolean inputDirty;
    private SharedPreferences prefs;
    private String savedName;
    private String savedExName;
    private String savedExchangeName;
    /**
     * Created on the constructing thread, so it uses that thread's Looper. All three task kinds
     * post and remove their timeout Runnables on this one handler.
     */
    private final Handler handler = new Handler();
    private final Handler exHandler = new Handler();
    private final Handler exchangeHandler = new Handler();
    private Database database;
    /**
     * Always the application context, as passed by the getInstance methods.
     */
    private Context context;

    /**
     * Builds the main engine. After reading preferences it may start background evaluations of a
     * previously saved expression and of the memory value, using the default metrics. The
     * callbacks record those indices only when an evaluation succeeds.
     */
    CalculatorEngine(Context appContext)
    {
        this.context = appContext;
        // mainInfo must exist before the next lines, which write its degree mode.
        setMainInfo(new ExprInfo(new Expression(), false));
        this.savedName = "none";
        this.database = new Database(appContext);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // "radflag" true means radians, so degree mode is its negation; with no stored flag the
        // engine starts in degree mode.
        this.mainInfo.degreeMode = !this.prefs.getBoolean("radflag", false);
        long pref_saved_index = this.prefs.getLong("saved_index", 0L);
        long pref_memory_index = this.prefs.getLong("memory_index", 0L);
        // Both 0 and -1 mean that nothing was stored. Any other value is evaluated, and
        // SetIndexCallback sets savedIndex when it finishes.
        if ((pref_saved_index != 0L) && (pref_saved_index != -1L))
            restoreSavedIndex(pref_saved_index);
        // The memory value is restored with setNow false, so SetNowCallback assigns memoryIndex
        // directly, without rewriting the preference or notifying. This happens only after a
        // successful evaluation, since BaseCallback ignores errors and cancellations.
        if ((pref_memory_index != 0L) && (pref_memory_index != -1L))
            requireMainAndSet(pref_memory_index, false);
        this.savedName = this.prefs.getString("saved_name", "none");
    }

    /**
     * Builds the Ex engine the same way, but reads its degree mode directly from "degree_exmode",
     * where true means degrees. Only a saved Ex index is restored.
     */
    CalculatorEngine(Context appContext, Boolean isEx) {
        this.context = appContext;
        this.database = new Database(appContext);
        // exInfo must be installed before its degree mode is assigned below.
        setExInfo(new ExInfo(new Expression(true), false));
        this.savedExName = "none";
        this.prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        this.exInfo.degreeMode = this.prefs.getBoolean("degree_exmode", false);
        long pref_saved_exindex = this.prefs.getLong("saved_exindex", 0L);
        this.prefs.getLong("memory_exindex", 0L);
        // As in the main constructor, 0 and -1 mean that no saved Ex expression exists.
        if ((pref_saved_exindex != 0L) && (pref_saved_exindex != -1L))
            restoreSavedEx(pref_saved_exindex);
        this.savedExName = this.prefs.getString("saved_exname", "none");
    }

    /**
     * Builds the Exchange engine. This overload is selected by the extra boolean parameter;
     * Expression(false, false) gives the Exchange flavour.
     */
    CalculatorEngine(Context appContext, Boolean isEx, boolean unused) {
        this.context = appContext;
        this.database = new Database(appContext);
        setExchangeInfo(new ExchangeInfo(new Expression(false, false), false));
        this.savedExchangeName = "none";
        this.prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        this.exchangeInfo.degreeMode = this.prefs.getBoolean("degree_exmode", false);
        // A stored index other than 0 or -1 is evaluated through requireResultExchange with a
        // SetIndexCallback.
        long pref_saved_exchagneindex = this.prefs.getLong("saved_exchagneindex", 0L);
        this.prefs.getLong("memory_exchagneindex", 0L);
        if ((pref_saved_exchagneindex != 0L) && (pref_saved_exchagneindex != -1L))
            restoreSavedExchange(pref_saved_exchagneindex);
        this.savedExName = this.prefs.getString("saved_exchagnename", "none");
    }

    /**
     * Index 0 is the live, unsaved Ex expression, which getCollapsedExprEx first preserves into
     * the database.
     */
    private boolean isMainExIndex(long index)
    {
        return index == 0L;
    }

    /**
     * Index 0 is the live Exchange expression, which getCollapsedExprExchange first preserves into
     * the database.
     */
    private boolean isMainExchangeIndex(long index)
    {
        return index == 0L;
    }

    /**
     * Builds "first − second" from the collapsed results of two main indices. It returns null if
     * either has no usable result.
     */
    private ExprInfo combineSubtract(long first, long second)
    {
        return combineExpressions(first, second, R.id.inner_insert_op_sub);
    }

    /**
     * Shows only the cancelled message: no title, no button and no tag.
     */
    private void notifyCancelled()
    {
        MemoryListener listener = this.callback;
        if (listener != null)
            listener.onMemoryOperation(0, R.string.cancelled, 0, null);
    }

    /**
     * longTimeout is the expression's dirty flag. A dirty expression already had the longer limits
     * (15 s in getRequireTimeout, 700000 in getEvalTimeout), so it gets no extra button. A clean
     * one is offered ok_remove_timeout.
     */
    private void notifyTimeout(boolean longTimeout)
    {
        MemoryListener listener = this.callback;
        if (listener != null)
            listener.onMemoryOperation(R.string.dialog_timeout, R.string.timeout, longTimeout ? 0 : R.string.ok_remove_timeout, TIMEOUT);
    }

    /**
     * Widens the digits of an already computed main value in the background; getMainString calls
     * it on every read. Any task on that info, even a full MainEvaluateTask, is cancelled and
     * replaced by an EvalTask. prevOffset records the requested precision, so repeated calls
     * asking for the same or fewer digits start nothing.
     */
    private void ensureCachePrecision(long index, int precision, EngineListener listener)
    {
        // The index must already be in mainCache; getMainString reads the same entry.
        ExprInfo info = (ExprInfo) this.mainCache.get(index);
        // No new request when the cached text already has enough digits, when a request of at
        // least this precision was already issued (prevOffset), or when there is no value yet to
        // widen. The && binds before the ||.
        if (info.resultString != null && info.resultOffset >= precision || info.prevOffset >= precision
                || info.valueRef.get() == null)
        {
            // Nothing is started, so prevOffset and any running task stay as they are.
            VLog.e("CalcApp/Evaluator ", " ensureCachePrec: return  ");
            return;
        }
        // Only one task may be attached to an info. Its field also serves as the "busy" marker
        // that other paths check.
        AsyncTask evaluator = info.evaluator;
        if (evaluator != null)
        {
            evaluator.cancel(true);
            info.evaluator = null;
        }
        AsyncTask task = info.evaluator = new EvalTask(index, listener);
        // Worked example: precision 40 asks for 70 digits. If digits are already held, prevOffset
        // becomes 70 + 70/5 = 84, so more is fetched per round once a result exists.
        int requested = precision + 30;
        info.prevOffset = requested;
        if (info.resultString != null)
            info.prevOffset = requested + requested / 5;
        VLog.d("CalcApp/Evaluator ", " ensureCachePrec: " + info.prevOffset);
        // The task reads the value through valueRef; the guard above made sure one exists.
        task.execute(new Integer[]{Integer.valueOf(info.prevOffset)});
    }

    /**
     * Returns the cached Ex info for index, or else decodes the database row of kind 1 (0 is used
     * for main, 2 for Exchange). The index must exist: with no row, info stays null and
     * ConcurrentHashMap.putIfAbsent rejects a null value with NullPointerException.
     */
    private ExInfo ensureExCached(long index)
    {
        ExInfo info = (ExInfo) this.exCache.get(index);
        if (info != null)
        {
            VLog.d("CalcApp/Evaluator ", "ensureExExprIsCached: ei 11== " + info.valueRef);
            return info;
        }
        // Index 0 is placed in the cache by the constructor, so a miss there means that invariant
        // was broken.
        if (index == 0L)
            throw new AssertionError("Main expression should be cached");
        VLog.d("CalcApp/Evaluator ", "ensureExExprIsCached: read database");
        Database.DbRow row = this.database.getRow(index, 1);
        if (row != null)
        {
            // The stream wraps in-memory bytes, so an exception can only come from malformed data.
            // It is turned into an AssertionError rather than handled.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(row.expression));
            try
            {
                info = new ExInfo(new Expression(in, true), row.degreeMode());
                info.dbIndex = row.stamp;
                info.exChanged = row.isChanged();
                info.dbFlag = row.kind;
            }
            catch (Exception e)
            {
                throw new AssertionError("IO Exception without real IO:" + e);
            }
        }
        // If another thread cached the same index between the get and this call, its instance wins
        // and is returned. All callers then share one info and one valueRef.
        ExInfo existing = (ExInfo) this.exCache.putIfAbsent(index, info);
        return existing != null ? existing : info;
    }

    /**
     * Handles key_10x. It inserts an opening parenthesis at first, the literal 1 0 at pos, a
     * closing parenthesis at pos+2 and a power operator at pos+3. pos is first+1 unless
     * isAtBoundary holds at first. Each offset accounts for the tokens inserted before it: +2
     * skips the two digits, +3 also the parenthesis.
     */
    private void appendFunctionPair(int keyId, int first)
    {
        Expression literal = new Expression();
        literal.append(R.id.inner_insert_1);
        literal.append(R.id.inner_insert_0);
        // Any of these insertions changes the value, so the cached main result must not be reused.
        this.mainDirty = true;
        Expression mainExpr = this.mainInfo.expr;
        int pos;
        if (mainExpr.isAtBoundary(this.context, first))
            pos = first;
        else
            pos = first + 1;
        this.mainInfo.expr.insert(this.context, R.id.lparen, first);
        this.mainInfo.expr.insertExpr(this.context, literal, pos, false);
        this.mainInfo.expr.insert(this.context, R.id.rparen, pos + 2);
        pos += 3;
        mainExpr.insert(this.context, R.id.op_pow, pos);
    }

    /**
     * Exchange version of ensureExCached. It reads rows of kind 2, decodes with the Exchange flag
     * and takes dirty from the row's changed flag; the same non-null-row precondition applies.
     */
    private ExchangeInfo ensureExchangeCached(long index)
    {
        VLog.d("CalcApp/Evaluator ", "ensureExchagneExprIsCached: index === " + index);
        ExchangeInfo info = (ExchangeInfo) this.exchangeCache.get(index);
        VLog.d("CalcApp/Evaluator ", "ensureExchagneExprIsCached: ei === " + info);
        if (info != null)
        {
            VLog.d("CalcApp/Evaluator ", "ensureExchagneExprIsCached: ei 11== " + info.valueRef);
            return info;
        }
        VLog.d("CalcApp/Evaluator ", "ensureExchagneExprIsCached:  " + (index == 0L));
        if (index == 0L)
            throw new AssertionError("Main expression should be cached");
        VLog.d("CalcApp/Evaluator ", "ensureExchagneExprIsCached: read database ");
        Database.DbRow row = this.database.getRow(index, 2);
        if (row != null)
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(row.expression));
            try
            {
                info = new ExchangeInfo(new Expression(in, false), row.degreeMode());
                info.dbIndex = row.stamp;
                info.dirty = row.isChanged();
                info.dbFlag = row.kind;
            }
            catch (Exception e)
            {
                throw new AssertionError("IO Exception without real IO:" + e);
            }
        }
        // As in the other ensure methods, the first info cached for an index wins.
        ExchangeInfo existing = (ExchangeInfo) this.exchangeCache.putIfAbsent(index, info);
        return existing != null ? existing : info;
    }

    /**
     * Handles key_2x: the literal 2 goes in at first and a power operator at pos. pos is first+1
     * unless isAtBoundary holds at first, which lets the operator come after the inserted digit.
     */
    private void add2x(int keyId, int first)
    {
        VLog.d("CalcApp/Evaluator ", "add2x: ");
        Expression literal = new Expression();
        literal.append(R.id.inner_insert_2);
        this.mainDirty = true;
        Expression mainExpr = this.mainInfo.expr;
        int pos = mainExpr.isAtBoundary(this.context, first) ? first : first + 1;
        this.mainInfo.expr.insertExpr(this.context, literal, first, false);
        mainExpr.insert(this.context, R.id.op_pow, pos);
    }

    /**
     * Main version of the lazy loader: rows of kind 0, decoded with new Expression(in). dirty
     * comes from row.isChanged() and stamp and kind from the row. A missing row fails in
     * putIfAbsent, as described for ensureExCached.
     */
    private ExprInfo ensureMainCached(long index)
    {
        ExprInfo info = (ExprInfo) this.mainCache.get(index);
        if (info != null)
        {
            VLog.d("CalcApp/Evaluator ", "ensureExprIsCached: ei 11== " + info.valueRef);
            return info;
        }
        if (index == 0L)
            throw new AssertionError("Main expression should be cached");
        VLog.d("CalcApp/Evaluator ", "ensureExprIsCached: read database");
        Database.DbRow row = this.database.getRow(index, 0);
        if (row != null)
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(row.expression));
            try
            {
                info = new ExprInfo(new Expression(in), row.degreeMode());
                info.dbIndex = row.stamp;
                info.dirty = row.isChanged();
                info.dbFlag = row.kind;
            }
            catch (Exception e)
            {
                throw new AssertionError("IO Exception without real IO:" + e);
            }
        }
        // Keeps the first inserted info if two callers race for the same index.
        ExprInfo existing = (ExprInfo) this.mainCache.putIfAbsent(index, info);
        return existing != null ? existing : info;
    }

    /**
     * Handles key_recip. A power operator goes in at first, then a minus token at pos and a
     * literal 1 at pos+1. pos is first+1 unless isAtBoundary holds at first, so the minus and 1
     * follow the operator just inserted.
     */
    private void appendPercent(int keyId, int first)
    {
        Expression literal = new Expression();
        literal.append(R.id.inner_insert_1);
        this.mainDirty = true;
        Expression mainExpr = this.mainInfo.expr;
        int pos;
        if (mainExpr.isAtBoundary(this.context, first))
            pos = first;
        else
            pos = first + 1;
        mainExpr.insert(this.context, R.id.op_pow, first);
        this.mainInfo.expr.insert(this.context, R.id.inner_insert_op_sub, pos);
        this.mainInfo.expr.insertExpr(this.context, literal, pos + 1, false);
    }

    /**
     * Handles key_sign. If the expression has a pending negation, it is removed and the tokens
     * lparen, minus, rparen are added instead. Otherwise the whole expression is negated, but only
     * when the formula's text has at least 4 characters. For example, text "12" leaves the
     * expression unchanged, while "1234" negates it.
     */
    private void appendFormulaOp(int keyId, int first, CalculatorFormula formula)
    {
        int length = formula.getText().toString().length();
        if (this.mainInfo.expr.hasPendingNegation())
        {
            this.mainInfo.expr.removePendingNegation();
            this.mainDirty = true;
            this.mainInfo.expr.addToken(R.id.lparen, false);
            this.mainInfo.expr.addToken(R.id.inner_insert_op_sub, false);
            this.mainInfo.expr.addToken(R.id.rparen, true);
        }
        else if (length >= 4)
        {
            this.mainDirty = true;
            this.mainInfo.expr.negate();
        }
    }

    /**
     * Starts a full Ex evaluation. The ExEvaluateTask constructor asserts that no task is
     * attached, so callers must have checked info.evaluator or cancelled it first. Because execute
     * runs on the calling thread up to onPreExecute, the timeout is posted before this method
     * returns.
     */
    private void evaluateExResult(long index, EngineListener listener, CreditProvider cmi, boolean required)
    {
        VLog.d("CalcApp/Evaluator ", "evaluateExResult: index:" + index + ",required:" + required);
        // The info must be cached already; both callers go through ensureExCached just before.
        ExInfo info = (ExInfo) this.exCache.get(index);
        VLog.d("CalcApp/Evaluator ", "evaluateExResult: ExprInfo ei:" + info.valueRef);
        if (index == 0L)
        {
            VLog.d("CalcApp/Evaluator ", "evaluateExResult: index == MAIN_EXINDEX");
            // For the live index, the previous value and digits are dropped so the task evaluates
            // the edited expression from scratch instead of reusing valueRef.
            clearExMainCache();
        }
        (info.evaluator = new ExEvaluateTask(index, listener, cmi, info.degreeMode, required)).execute(new Void[0]);
        if (index == 0L)
        {
            // Cleared only after the task has started; any edit made later sets it again and makes
            // the new result stale once more.
            this.exDirty = false;
            VLog.d("CalcApp/Evaluator ", "evaluateExResult:  mExChangedValue " + this.exDirty);
        }
    }

    /**
     * Handles key_sqr: the power operator goes in at first and the literal 2 after it, at pos.
     */
    private void addSquare(int keyId, int first)
    {
        VLog.d("CalcApp/Evaluator ", "addSquare: ");
        Expression literal = new Expression();
        literal.append(R.id.inner_insert_2);
        this.mainDirty = true;
        Expression mainExpr = this.mainInfo.expr;
        int pos = mainExpr.isAtBoundary(this.context, first) ? first : first + 1;
        mainExpr.insert(this.context, R.id.op_pow, first);
        this.mainInfo.expr.insertExpr(this.context, literal, pos, false);
    }

    /**
     * Exchange version of evaluateExResult. It reports through an OnKeyActionListener and clears
     * exchangeDirty once the task for index 0 has started.
     */
    private void evaluateExchangeResult(long index, OnKeyActionListener listener, CreditProvider cmi, boolean required)
    {
        VLog.d("CalcApp/Evaluator ", "evaluateExchangeResult: index:" + index + ",required:" + required);
        ExchangeInfo info = (ExchangeInfo) this.exchangeCache.get(index);
        VLog.d("CalcApp/Evaluator ", "evaluateExchangeResult: ExprInfo ei:" + info.valueRef);
        // Drops the cached Exchange value for the live index so the new task evaluates from
        // scratch.
        if (index == 0L)
            clearExchangeMainCache();
        (info.evaluator = new ExchangeEvaluateTask(index, listener, cmi, info.degreeMode, required)).execute(new Void[0]);
        if (index == 0L)
        {
            this.exchangeDirty = false;
            VLog.d("CalcApp/Evaluator ", "evaluateExchangeResult:mExExChangedValue ==  " + this.exchangeDirty);
        }
    }

    /**
     * Handles key_cube: the same as addSquare, but with the literal 3.
     */
    private void addSquares(int keyId, int first)
    {
        VLog.d("CalcApp/Evaluator ", "addSquares: ");
        Expression literal = new Expression();
        literal.append(R.id.inner_insert_3);
        this.mainDirty = true;
        Expression mainExpr = this.mainInfo.expr;
        int pos = mainExpr.isAtBoundary(this.context, first) ? first : first + 1;
        mainExpr.insert(this.context, R.id.op_pow, first);
        this.mainInfo.expr.insertExpr(this.context, literal, pos, false);
    }

    /**
     * Main version of evaluateExResult. The info must be in mainCache, and no task may be
     * attached, since the MainEvaluateTask constructor asserts that.
     */
    private void evaluateResult(long index, EngineListener listener, CreditProvider cmi, boolean required)
    {
        VLog.d("CalcApp/Evaluator ", "evaluateResult:index:" + index + ",required:" + required);
        ExprInfo info = (ExprInfo) this.mainCache.get(index);
        VLog.d("CalcApp/Evaluator ", "evaluateResult:ExprInfo ei:" + info.valueRef);
        // Forgets the previous index-0 value so the new task does not reuse a value of the old
        // expression.
        if (index == 0L)
            clearMainCache();
        (info.evaluator = new MainEvaluateTask(index, listener, cmi, info.degreeMode, required)).execute(new Void[0]);
        // Cleared after the task starts, so a later edit marks the result stale again.
        if (index == 0L)
            this.mainDirty = false;
    }

    /**
     * Writes a copy of an expression as a new database row and caches it under the returned index.
     * kind is 1 for history, 0 for other preserved rows and 2 for memory rows. addRow receives the
     * negation of inHistory. The row is built with stamp 0; info takes stamp and kind from the row
     * after the insert.
     */
    private long storeMainExpr(boolean inHistory, ExprInfo info, int kind)
    {
        byte[] bytes = info.expr.serialize();
        Database.DbRow row = new Database.DbRow(bytes, info.degreeMode, info.dirty, kind, 0L);
        VLog.d("CalcApp/Evaluator ", "addToDB: rd == " + row);
        long index = this.database.addRow(!inHistory, row);
        // A fresh row index must not collide with a cached one; otherwise two expressions would
        // share a slot.
        if (this.mainCache.get(index) != null)
            throw new AssertionError("result slot already occupied! + Slot = " + index);
        info.dbIndex = row.stamp;
        info.dbFlag = row.kind;
        // Index 0 is reserved for the live expression, so storing there would overwrite mainInfo.
        if (index == 0L)
            throw new AssertionError("Should not store main expression");
        VLog.d("CalcApp/Evaluator ", "addToDB: ");
        this.mainCache.put(index, info);
        return index;
    }

    // Returns the index just past an exponent starting at offset, or offset if there is none.
    public static int exponentEnd(String s, int offset, boolean isEx)
    {
        // Recognises 'E', an optional minus sign, then digits; at least one character must follow
        // the 'E'. Without a sign at most 7 digits are accepted, with a sign at most 6, and a
        // longer run returns offset. For example, "2E15" at offset 1 returns 4, and "1E-1234567"
        // at offset 1 returns 1.
        int length = s.length();
        if (offset < length - 1 && s.charAt(offset) == 'E')
        {
            int pos = offset + 1;
            // The minus sign maps to op_sub in Ex mode and to inner_insert_op_sub otherwise, so
            // each mode recognises its own minus character.
            if (isEx ? KeyMapper.keyForCharEx(s.charAt(pos)) == R.id.op_sub : KeyMapper.keyForCharacter(s.charAt(pos)) == R.id.inner_insert_op_sub)
                pos = offset + 2;
            if (pos != length && Character.isDigit(s.charAt(pos)))
            {
                pos++;
                while (pos < length && Character.isDigit(s.charAt(pos)))
                {
                    pos++;
                    // Once past offset+8 the exponent is rejected. This keeps any exponent parsed
                    // by appendExponentText well inside int range.
                    if (pos > offset + 8)
                        return offset;
                }
                return pos;
            }
        }
        return offset;
    }

    /**
     * Ex version of storeMainExpr. It serialises with serializeEx and writes exChanged as the
     * row's changed flag.
     */
    private long storeExExpr(boolean inHistory, ExInfo info, int kind)
    {
        byte[] bytes = info.expr.serializeEx();
        Database.DbRow row = new Database.DbRow(bytes, info.degreeMode, info.exChanged, kind, 0L);
        VLog.d("CalcApp/Evaluator ", "addToDBEx: rd == " + row);
        long index = this.database.addRow(!inHistory, row);
        if (this.exCache.get(index) != null)
            throw new AssertionError("result slot already occupied! + Slot = " + index);
        info.dbIndex = row.stamp;
        info.dbFlag = row.kind;
        if (index == 0L)
            throw new AssertionError("Should not store main expression");
        VLog.d("CalcApp/Evaluator ", "addToDBEx: ");
        this.exCache.put(index, info);
        return index;
    }

    /**
     * Maps a boolean to a row kind: 1 for history, 0 otherwise.
     */
    private int boolToInt(Boolean value)
    {
        return value.booleanValue() ? 1 : 0;
    }

    /**
     * Exchange version of storeMainExpr, serialised with serializeExchange.
     */
    private long storeExchangeExpr(boolean inHistory, ExchangeInfo info, int kind)
    {
        byte[] bytes = info.expr.serializeExchange();
        Database.DbRow row = new Database.DbRow(bytes, info.degreeMode, info.dirty, kind, 0L);
        VLog.d("CalcApp/Evaluator ", "addToDBExchange: rd == " + row);
        long index = this.database.addRow(!inHistory, row);
        if (this.exchangeCache.get(index) != null)
            throw new AssertionError("result slot already occupied! + Slot = " + index);
        info.dbIndex = row.stamp;
        info.dbFlag = row.kind;
        if (index == 0L)
            throw new AssertionError("Should not store main expression");
        VLog.d("CalcApp/Evaluator ", "addToDB: ");
        this.exchangeCache.put(index, info);
        return index;
    }

    /**
     * Joins the collapsed result of first, the operator key op and the collapsed result of second
     * into a new main expression. If first is 0 (no memory value), the literal 0 takes its place,
     * so an empty memory gives "0 op x". The result is dirty if either source was.
     */
    private ExprInfo combineExpressions(long first, long second, int op)
    {
        Expression result = new Expression();
        // Both operands are collapsed first, even when first is 0. That preserves a copy of the
        // live expression, and a missing result on either side still makes the method return null.
        Expression firstExpr = getCollapsedExpr(first);
        Expression secondExpr = getCollapsedExpr(second);
        if (firstExpr != null && secondExpr != null)
        {
            if (first == 0L)
                result.append(R.id.inner_insert_0);
            else
                result.appendExpr(firstExpr);
            result.append(op);
            result.appendExpr(secondExpr);
            ExprInfo info = new ExprInfo(result, false);
            // Both indices are looked up again in mainCache, so they must be cached entries.
            info.dirty = ((ExprInfo) this.mainCache.get(first)).dirty || ((ExprInfo) this.mainCache.get(second)).dirty;
            return info;
        }
        return null;
    }

    /**
     * Turns a main index with a computed result into a one-token expression holding its short
     * display text, full digits and index. It returns null when there is no result or the result
     * is "ERR".
     */
    private Expression getCollapsedExpr(long index)
    {
        // An unsaved index (0 or -1) is first copied into the database, so the collapsed token
        // refers to a row that later edits cannot change.
        if (isUnsavedIndex(index))
            index = preserveMain(index, false);
        ExprInfo info = (ExprInfo) this.mainCache.get(index);
        String str = info.resultString;
        if (str != "ERR" && str != null)
        {
            int dot = str.indexOf('.');
            // lsd is the last nonzero digit's offset from the point; getShortStringResult uses it
            // together with the most significant digit to pick a plain or scientific form.
            int lsd = computeDecimalOffset((CalcValue) info.valueRef.get(), str, dot);
            VLog.d("CalcApp/Evaluator ", "getCollapsedExpr: getShortStringResult " + getShortStringResult(this.context, str, getMsdIndexOf(str), lsd));
            return info.expr.collapse(index, getShortStringResult(this.context, str, getMsdIndexOf(str), lsd), str);
        }
        return null;
    }

    /**
     * Handles key_x_pow_y: a single power operator is inserted at first.
     */
    private void appendInverse(int keyId, int first)
    {
        VLog.d("CalcApp/Evaluator ", "addSquares: ");
        this.mainInfo.expr.isAtBoundary(this.context, first);
        this.mainInfo.expr.insert(this.context, R.id.op_pow, first);
        this.mainDirty = true;
    }

    /**
     * Ex version of getCollapsedExpr. It uses getExShortString, which also rounds, and collapseEx.
     */
    private Expression getCollapsedExprEx(long index)
    {
        if (isMainExIndex(index))
            index = preserveEx(index, false);
        ExInfo info = (ExInfo) this.exCache.get(index);
        String str = info.resultString;
        if (str != "ERR" && str != null)
        {
            int dot = str.indexOf('.');
            int lsd = computeDecimalOffset((CalcValue) info.valueRef.get(), str, dot);
            String shortText = getExShortString(this.context, str, getMsdIndexOf(str), lsd);
            VLog.d("CalcApp/Evaluator ", "getCollapsedExprEx:  " + shortText);
            return info.expr.collapseEx(index, shortText, str);
        }
        return null;
    }

    /**
     * Handles op_root_x_of_y. A power operator goes in at first, then lparen at pos, the literal 1
     * at pos+1 and a division at pos+2. The exponent therefore starts as an open parenthesis, 1
     * and a division, and later keys complete it.
     */
    private void appendExponent(int keyId, int first)
    {
        Expression literal = new Expression();
        literal.append(R.id.inner_insert_1);
        this.mainDirty = true;
        int pos;
        if (this.mainInfo.expr.isAtBoundary(this.context, first))
            pos = first;
        else
            pos = first + 1;
        this.mainInfo.expr.insert(this.context, R.id.op_pow, first);
        this.mainInfo.expr.insert(this.context, R.id.lparen, pos);
        this.mainInfo.expr.insertExpr(this.context, literal, pos + 1, false);
        Expression mainExpr = this.mainInfo.expr;
        pos += 2;
        mainExpr.insert(this.context, R.id.inner_insert_op_div, pos);
    }

    /**
     * Exchange version of getCollapsedExpr, using getExShortString and collapseExchange.
     */
    private Expression getCollapsedExprExchange(long index)
    {
        if (isMainExchangeIndex(index))
            index = preserveExchange(index, false);
        ExchangeInfo info = (ExchangeInfo) this.exchangeCache.get(index);
        String str = info.resultString;
        VLog.d("CalcApp/Evaluator ", "getCollapsedExprExchange: mExchangeResultString == " + str);
        if (str != "ERR" && str != null)
        {
            int dot = str.indexOf('.');
            int lsd = computeDecimalOffset((CalcValue) info.valueRef.get(), str, dot);
            String shortText = getExShortString(this.context, str, getMsdIndexOf(str), lsd);
            VLog.d("CalcApp/Evaluator ", "getCollapsedExprExchange:  " + shortText);
            return info.expr.collapseExchange(index, shortText, str);
        }
        return null;
    }

    /**
     * Same as getCollapsedExpr, but it produces the token through collapseMr. formatMainResult
     * uses it to show a main result.
     */
    private Expression getCollapsedExprMemory(long index)
    {
        if (isUnsavedIndex(index))
            index = preserveMain(index, false);
        ExprInfo info = (ExprInfo) this.mainCache.get(index);
        String str = info.resultString;
        if (str != "ERR" && str != null)
        {
            int dot = str.indexOf('.');
            int lsd = computeDecimalOffset((CalcValue) info.valueRef.get(), str, dot);
            String shortText = getShortStringResult(this.context, str, getMsdIndexOf(str), lsd);
            VLog.d("CalcApp/Evaluator ", "getCollapsedExprMr:  " + shortText);
            return info.expr.collapseMr(index, shortText, str);
        }
        return null;
    }

    /**
     * The field and cache key 0 are set together; the code treats mainInfo and mainCache.get(0) as
     * the same object.
     */
    private void setMainInfo(ExprInfo info)
    {
        this.mainInfo = info;
        this.mainCache.put(0L, info);
    }

    /**
     * Returns the cached position of the first significant digit in the Ex result text. It returns
     * Integer.MAX_VALUE when the cache, the entry or the value is missing, or when the value is
     * zero.
     */
    private int getExMsdIndex(long index)
    {
        ConcurrentHashMap cache = this.exCache;
        int result = Integer.MAX_VALUE;
        if (cache == null)
            return Integer.MAX_VALUE;
        ExInfo info = (ExInfo) cache.get(index);
        if (info == null)
            return Integer.MAX_VALUE;
        int msd = info.msdIndex;
        // A cached position that now points at a '0' is moved one place right; this happens at
        // most once per call.
        if (msd != Integer.MAX_VALUE)
        {
            if (info.resultString.charAt(msd) == '0')
                info.msdIndex++;
            return info.msdIndex;
        }
        AtomicReference ref = info.valueRef;
        // Computed only for a known nonzero value. For example, "0.0123" yields 3. The result is
        // cached in msdIndex.
        if (ref != null && ref.get() != null && !((CalcValue) info.valueRef.get()).isZero())
        {
            String str = info.resultString;
            if (str != null)
            {
                result = getMsdIndexOf(str);
                info.msdIndex = result;
            }
        }
        return result;
    }

    /**
     * Keeps exInfo and exCache key 0 the same object.
     */
    private void setExInfo(ExInfo info)
    {
        this.exInfo = info;
        this.exCache.put(0L, info);
    }

    /**
     * Keeps exchangeInfo and exchangeCache key 0 the same object.
     */
    private void setExchangeInfo(ExchangeInfo info)
    {
        this.exchangeInfo = info;
        this.exchangeCache.put(0L, info);
    }

    /**
     * Unlike assigning memoryIndex directly, this persists the index and tells the listener that
     * the memory state changed.
     */
    private void setMemoryIndex(long index)
    {
        this.memoryIndex = index;
        this.prefs.edit().putLong("memory_index", index).apply();
        MemoryListener listener = this.callback;
        if (listener != null)
            listener.onMemoryStateChanged();
    }

    /**
     * Runs on the UI thread when a MainEvaluateTask completes with a non-null result. It frees the
     * task slot, removes the pending timeout, then either reports the error or stores the new
     * digits and reports them through onEvaluate.
     */
    private void onMainEvaluated(ExprInfo info, Runnable timeout, EvalResult evalResult, boolean required, long index, EngineListener listener, CreditProvider cmi)
    {
        VLog.d("CalcApp/Evaluator ", "AsyncEvaluator onPostExecute.");
        info.evaluator = null;
        this.handler.removeCallbacks(timeout);
        if (evalResult.isError())
        {
            int error = evalResult.error;
            // A timeout shows the dialog only for a required evaluation of the live expression;
            // saved indices and background refreshes just get onCancelled.
            if (error == R.string.timeout)
            {
                if (required && index == 0L)
                    notifyTimeout(((ExprInfo) this.mainCache.get(index)).dirty);
                listener.onCancelled(index);
            }
            else
            {
                // Only a required evaluation stores "ERR". A failed background one leaves
                // resultString null, so a later requireResult evaluates again.
                if (required)
                    info.resultString = "ERR";
                listener.onError(index, error);
            }
            return;
        }
        VLog.d("CalcApp/Evaluator ", "AsyncEvaluator onPostExecute:newResultString  " + evalResult.text);
        // resultOffset records how many digits follow the point in the text, which is what the
        // precision logic in getMainString and ensureCachePrecision compares against.
        String text = info.resultString = evalResult.text;
        info.resultOffset = evalResult.length;
        int dot = text.indexOf('.');
        // The text is expected to contain '.'; with indexOf returning -1, substring would throw.
        // For example, "-12.5000" gives "-12".
        String truncated = info.resultString.substring(0, dot);
        int taskMaxPrec = evalResult.offset;
        info.msdIndex = getMsdIndexOf(info.resultString);
        int lsd = computeDecimalOffset(evalResult.value, info.resultString, dot);
        int maxPrec = computeMaxPrecision(info.resultString, info.msdIndex, lsd, cmi);
        // The smaller of the precision recomputed here and the one the task computed is passed on.
        int prec = maxPrec < taskMaxPrec ? maxPrec : taskMaxPrec;
        VLog.d("CalcApp/Evaluator ", "onPostExecute: AsyncEvaluator mListener.onEvaluate");
        listener.onEvaluate(index, prec, info.msdIndex, lsd, truncated);
    }

    /**
     * Exchange version of getExMsdIndex, with the same sentinel and the same one-step advance past
     * a '0'.
     */
    private int getExchangeMsdIndex(long index)
    {
        ConcurrentHashMap cache = this.exchangeCache;
        int result = Integer.MAX_VALUE;
        if (cache == null)
            return Integer.MAX_VALUE;
        ExchangeInfo info = (ExchangeInfo) cache.get(index);
        if (info == null)
            return Integer.MAX_VALUE;
        if (info.msdIndex != Integer.MAX_VALUE)
        {
            VLog.d("CalcApp/Evaluator ", "getExchangeMsdIndex: mExchangeResultString == " + info.resultString);
            if (info.resultString.charAt(info.msdIndex) == '0')
                info.msdIndex++;
            return info.msdIndex;
        }
        AtomicReference ref = info.valueRef;
        if (ref != null && ref.get() != null && !((CalcValue) info.valueRef.get()).isZero())
        {
            VLog.d("CalcApp/Evaluator ", "getExchangeMsdIndex: mExchangeResultString == " + info.resultString);
            String str = info.resultString;
            if (str != null)
            {
                result = getMsdIndexOf(str);
                info.msdIndex = result;
            }
        }
        return result;
    }

    /**
     * Ex version of onMainEvaluated. The timeout dialog for index 0 uses the exChanged flag.
     */
    private void onExEvaluated(ExInfo info, Runnable timeout, EvalResult evalResult, boolean required, long index, EngineListener listener, CreditProvider cmi)
    {
        VLog.d("CalcApp/Evaluator ", "AsyncExEvaluator onPostExecute: local ");
        info.evaluator = null;
        this.handler.removeCallbacks(timeout);
        if (evalResult.isError())
        {
            int error = evalResult.error;
            if (error == R.string.timeout)
            {
                if (required && index == 0L)
                    notifyTimeout(info.exChanged);
                listener.onCancelled(index);
            }
            else
            {
                if (required)
                    info.resultString = "ERR";
                listener.onError(index, error);
            }
            return;
        }
        VLog.d("CalcApp/Evaluator ", "AsyncExEvaluator onPostExecute: mExResultString  " + evalResult.text);
        String text = info.resultString = evalResult.text;
        info.resultOffset = evalResult.length;
        int dot = text.indexOf('.');
        String truncated = info.resultString.substring(0, dot);
        int taskMaxPrec = evalResult.offset;
        info.msdIndex = getMsdIndexOf(info.resultString);
        int lsd = computeDecimalOffset(evalResult.value, info.resultString, dot);
        int maxPrec = computeMaxPrecision(info.resultString, info.msdIndex, lsd, cmi);
        int prec = maxPrec < taskMaxPrec ? maxPrec : taskMaxPrec;
        VLog.d("CalcApp/Evaluator ", "AsyncExEvaluator onPostExecute: mListener.onEvaluate");
        listener.onEvaluate(index, prec, info.msdIndex, lsd, truncated);
    }

    /**
     * Exchange version of onMainEvaluated, which reports through OnKeyActionListener. onExInput
     * plays the role of onCancelled for timeouts, and onExError and onExEvaluate those of onError
     * and onEvaluate.
     */
    private void onExchangeEvaluated(ExchangeInfo info, Runnable timeout, EvalResult evalResult, boolean required, long index, OnKeyActionListener listener, CreditProvider cmi)
    {
        VLog.d("CalcApp/Evaluator ", "AsyncExchangeEvaluator onPostExecute: other  ");
        info.evaluator = null;
        this.handler.removeCallbacks(timeout);
        if (evalResult.isError())
        {
            int error = evalResult.error;
            if (error == R.string.timeout)
            {
                if (required && index == 0L)
                    notifyTimeout(info.dirty);
                listener.onExInput(index);
            }
            else
            {
                if (required)
                    info.resultString = "ERR";
                listener.onExError(index, error);
            }
            return;
        }
        VLog.d("CalcApp/Evaluator ", "AsyncExchangeEvaluator onPostExecute:newResultString other " + evalResult.text);
        String text = info.resultString = evalResult.text;
        info.resultOffset = evalResult.length;
        int dot = text.indexOf('.');
        String truncated = info.resultString.substring(0, dot);
        int taskMaxPrec = evalResult.offset;
        info.msdIndex = getMsdIndexOf(info.resultString);
        int lsd = computeDecimalOffset(evalResult.value, info.resultString, dot);
        int maxPrec = computeMaxPrecision(info.resultString, info.msdIndex, lsd, cmi);
        int prec = maxPrec < taskMaxPrec ? maxPrec : taskMaxPrec;
        VLog.d("CalcApp/Evaluator ", "AsyncExchangeEvaluator onPostExecute: mListener.onExEvaluate");
        listener.onExEvaluate(index, prec, info.msdIndex, lsd, truncated);
    }

    /**
     * Holds only the application context, so the static instance does not keep the caller's
     * context alive. There is no locking: the instance is created on the first call.
     */
    public static CalculatorEngine getInstance(Context callerContext)
    {
        if (instance == null)
            instance = new CalculatorEngine(callerContext.getApplicationContext());
        return instance;
    }

    /**
     * Accepts a string only when the default locale's NumberFormat parses it to a number whose
     * toString has exactly length characters. In a locale with a decimal comma, "1,5" parses to
     * 1.5, whose text "1.5" has 3 characters, so it passes. "12abc" parses only as far as 12, and
     * 2 ≠ 5, so it fails.
     */
    private boolean isParsableWithLocale(String str, int length)
    {
        try
        {
            Number number = NumberFormat.getInstance(Locale.getDefault()).parse(str);
            return number != null && number.toString().length() == length;
        }
        catch (ParseException e)
        {
            VLog.i("Evaluator", "ParseException " + e);
            return false;
        }
        catch (NumberFormatException e)
        {
            VLog.i("Evaluator", "NumberFormatException " + e);
            return false;
        }
    }

    /**
     * Creates the Ex engine; the Boolean argument only selects that constructor.
     */
    public static CalculatorEngine getInstanceEx(Context callerContext)
    {
        VLog.d("CalcApp/Evaluator ", "getInstanceEx:  local evaluatorEx == " + instanceEx);
        if (instanceEx == null)
            instanceEx = new CalculatorEngine(callerContext.getApplicationContext(), Boolean.TRUE);
        return instanceEx;
    }

    /**
     * Creates the Exchange engine through the three-argument constructor.
     */
    public static CalculatorEngine getInstanceExchange(Context callerContext)
    {
        VLog.d("CalcApp/Evaluator ", "getInstanceEx:  other evaluatorExchange == " + instanceExchange);
        if (instanceExchange == null)
            instanceExchange = new CalculatorEngine(callerContext.getApplicationContext(), Boolean.FALSE, false);
        return instanceExchange;
    }

    /**
     * Builds "first + second" from the collapsed results of two main indices.
     */
    private ExprInfo combineAdd(long first, long second)
    {
        return combineExpressions(first, second, R.id.inner_insert_op_add);
    }

    /**
     * Stops the task attached to a main info. It returns true only when a task was running before
     * any value existed, that is, when the whole evaluation was abandoned. With quiet set, the
     * task is marked as notified, so its onCancelled shows no "cancelled" message.
     */
    private boolean cancelMain(ExprInfo info, boolean quiet)
    {
        AsyncTask evaluator = info.evaluator;
        if (evaluator != null)
        {
            if (quiet && evaluator instanceof MainEvaluateTask)
                ((MainEvaluateTask) evaluator).markFinished();
            if (info.valueRef.get() == null)
            {
                info.evaluator.cancel(true);
                ExprInfo main = this.mainInfo;
                if (info == main)
                {
                    // The live expression is replaced by a clone, so later edits go to a new
                    // object and never to the Expression the abandoned task may still be reading.
                    main.expr = main.expr.clone();
                    this.mainDirty = true;
                }
                info.evaluator = null;
                return true;
            }
            info.evaluator.cancel(true);
            // A value exists, so only a digit-widening task is stopped. Resetting prevOffset to
            // the digits actually held lets ensureCachePrecision ask again.
            info.prevOffset = info.resultOffset;
            info.evaluator = null;
        }
        return false;
    }

    /**
     * Ex version of cancelMain. It also treats a null valueRef as "no value yet".
     */
    private boolean cancelEx(ExInfo info, boolean quiet)
    {
        VLog.d("CalcApp/Evaluator ", "cancelEx: ");
        AsyncTask evaluator = info.evaluator;
        if (evaluator != null)
        {
            if (quiet && evaluator instanceof ExEvaluateTask)
                ((ExEvaluateTask) evaluator).markFinished();
            AtomicReference ref = info.valueRef;
            if (ref == null || ref.get() == null)
            {
                info.evaluator.cancel(true);
                ExInfo current = this.exInfo;
                if (info == current)
                {
                    current.expr = current.expr.cloneEx();
                    this.exDirty = true;
                    VLog.d("CalcApp/Evaluator ", "cancelEx:  mExChangedValue " + this.exDirty);
                }
                info.evaluator = null;
                VLog.d("CalcApp/Evaluator ", "cancelExchange: return expr.mExEvaluator = null");
                return true;
            }
            info.evaluator.cancel(true);
            info.prevOffset = info.resultOffset;
            info.evaluator = null;
        }
        return false;
    }

    /**
     * Returns the offset of the last nonzero digit from the decimal point: positive for fraction
     * digits and negative for trailing zeros of the integer part. It returns Integer.MIN_VALUE for
     * a null or zero value. A nonzero digitsRequired() is returned as it is.
     */
    static int computeDecimalOffset(CalcValue value, String str, int dot)
    {
        if (value != null && !value.isZero())
        {
            int digits = value.digitsRequired();
            if (digits == 0)
            {
                digits = -1;
                // When digitsRequired() is 0, integer zeros are counted leftward from the point.
                // "1200.000", with the point at 4, yields -3. The scan stops at the first
                // character, so "5.0" yields -1.
                while (true)
                {
                    int pos = dot + digits;
                    if (pos <= 0 || str.charAt(pos) != '0')
                        return digits;
                    digits--;
                }
            }
            return digits;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Merges an older, shorter digit string with a newer, longer one. If the old text ended in '9'
     * and the new text has only zeros where it extends past the old precision, the old digits are
     * kept and padded with '9'. For example, old "0.1999" (4) and new "0.200000" (6) give
     * "0.199999".
     */
    public static String unflipZeroes(String oldDigits, int oldOffset, String newDigits, int newOffset)
    {
        VLog.d("CalcApp/Evaluator ", "unflipZeroes: ");
        if (oldDigits == null && newDigits == null)
            return "";
        if (oldDigits == null && newDigits != null)
            return newDigits;
        if (oldDigits != null && newDigits == null)
            return oldDigits;
        // Only an old approximation ending in '9' can have been rounded up in the new one; any
        // other ending accepts the new text as it is.
        if (oldDigits.charAt(oldDigits.length() - 1) != '9')
            return newDigits;
        int length = newDigits.length();
        int diff = newOffset - oldOffset;
        if (newDigits.charAt(length - 1 - diff) != '0')
            return newDigits;
        // All extra new digits must be zeros here; anything else is treated as an inconsistent
        // approximation and fails.
        if (!newDigits.substring(length - diff).equals(StringUtils.repeatChar('0', diff)))
            throw new AssertionError("New approximation invalidates old one!");
        return oldDigits + StringUtils.repeatChar('9', diff);
    }

    /**
     * Exchange version of cancelMain. If no value exists yet, the live expression is cloned and
     * exchangeDirty is set.
     */
    private boolean cancelExchange(ExchangeInfo info, boolean quiet)
    {
        VLog.d("CalcApp/Evaluator ", "cancelExchange: ");
        AsyncTask evaluator = info.evaluator;
        if (evaluator != null)
        {
            if (quiet && evaluator instanceof ExchangeEvaluateTask)
                ((ExchangeEvaluateTask) evaluator).markFinished();
            if (info.valueRef.get() == null)
            {
                info.evaluator.cancel(true);
                ExchangeInfo current = this.exchangeInfo;
                if (info == current)
                {
                    current.expr = current.expr.cloneExchange();
                    VLog.d("CalcApp/Evaluator ", "cancelExchange:  mExExChangedValue == " + this.exchangeDirty);
                    this.exchangeDirty = true;
                }
                info.evaluator = null;
                VLog.d("CalcApp/Evaluator ", "cancelExchange: return expr.mExchangeEvaluator = null");
                return true;
            }
            info.evaluator.cancel(true);
            info.prevOffset = info.resultOffset;
            info.evaluator = null;
        }
        return false;
    }

    /**
     * Bit limit handed to exceedsBitLimit for required evaluations: 700000 for a dirty expression
     * and 240000 otherwise. Non-required tasks use 150000.
     */
    private int getEvalTimeout(boolean dirty)
    {
        return dirty ? 700000 : 240000;
    }

    /**
     * Forgets the Ex live value and digits and restores the "unknown" sentinel of msdIndex, so the
     * next evaluation and the digit helpers start from scratch.
     */
    private void clearExMainCache()
    {
        ExInfo info = this.exInfo;
        if (info == null)
            return;
        AtomicReference ref = info.valueRef;
        if (ref != null)
            ref.set(null);
        VLog.d("CalcApp/Evaluator ", "clearExMainCache: ");
        ExInfo current = this.exInfo;
        current.resultString = null;
        current.prevOffset = 0;
        current.resultOffset = 0;
        current.msdIndex = Integer.MAX_VALUE;
    }

    /**
     * Main version of getExMsdIndex.
     */
    private int getMainMsdIndex(long index)
    {
        ConcurrentHashMap cache = this.mainCache;
        int result = Integer.MAX_VALUE;
        if (cache == null)
            return Integer.MAX_VALUE;
        ExprInfo info = (ExprInfo) cache.get(index);
        if (info == null)
            return Integer.MAX_VALUE;
        int msd = info.msdIndex;
        if (msd != Integer.MAX_VALUE)
        {
            if (info.resultString.charAt(msd) == '0')
                info.msdIndex++;
            return info.msdIndex;
        }
        AtomicReference ref = info.valueRef;
        if (ref != null && ref.get() != null && !((CalcValue) info.valueRef.get()).isZero())
        {
            String str = info.resultString;
            if (str != null)
            {
                result = getMsdIndexOf(str);
                info.msdIndex = result;
            }
        }
        return result;
    }

    /**
     * Exchange version of clearExMainCache.
     */
    private void clearExchangeMainCache()
    {
        ExchangeInfo info = this.exchangeInfo;
        if (info == null)
            return;
        AtomicReference ref = info.valueRef;
        if (ref != null)
            ref.set(null);
        VLog.d("CalcApp/Evaluator ", "clearExchangeMainCache: ");
        ExchangeInfo current = this.exchangeInfo;
        current.resultString = null;
        current.prevOffset = 0;
        current.resultOffset = 0;
        current.msdIndex = Integer.MAX_VALUE;
    }

    /**
     * Returns the index of the first character that is not '-', '.' or '0'. It returns
     * Integer.MAX_VALUE when there is none, or when that character is a '1' in the last position.
     * For example, "0.0002" gives 5, while "0.0001" and "-000" give MAX_VALUE.
     */
    public static int getMsdIndexOf(String str)
    {
        int length = str.length();
        int i = 0;
        while (true)
        {
            if (i >= length)
            {
                i = -1;
                break;
            }
            char c = str.charAt(i);
            if (c != '-' && c != '.' && c != '0')
                break;
            i++;
        }
        if (i >= 0 && (i < length - 1 || str.charAt(i) != '1'))
            return i;
        return Integer.MAX_VALUE;
    }

    /**
     * Returns how many digits after the point the display should show, given the metrics. -1 means
     * no fraction is needed. With the default metrics (18 characters, no credits), "123.456" with
     * lsd 3 returns 3. For "0.3333…" with lsd MAX_VALUE, msd is moved to the digit before the
     * point, giving 0 − 1 + 18 − 0 − 1 = 16.
     */
    private static int computeMaxPrecision(String text, int msd, int lsd, CreditProvider cmi)
    {
        int maxChars = cmi.getMaxChars();
        int dot = text.indexOf('.');
        float f1 = cmi.getCommaCredit(text, dot) - cmi.getNoEllipsisCredit();
        float f2 = f1 - cmi.getDecimalCredit();
        // k and m are the credits rounded up to whole characters; m also subtracts the decimal
        // credit, and neither goes below 0.
        int k = (int) Math.ceil(Math.max(f1, 0.0F));
        int m = (int) Math.ceil(Math.max(f2, 0.0F));
        int negative = 0;
        if (text.charAt(0) == '-')
            negative = 1;
        // An lsd of 0 is treated like -1, so an exact integer takes the -1 path below.
        if (lsd == 0)
            lsd = -1;
        if (lsd != Integer.MAX_VALUE)
        {
            // The integer part fits and there are no fraction digits, so no point is shown.
            if (dot <= maxChars - k && lsd <= 0)
                return -1;
            // The exact fraction fits in full within the width left after credit m, so exactly lsd
            // digits are shown.
            if (lsd >= 0 && dot + lsd + 1 <= maxChars - m)
                return lsd;
        }
        // Up to four leading zeros after the point still count as shown digits, so the display
        // starts at the units digit instead.
        if (msd > dot && msd <= dot + 4)
            msd = dot - 1;
        // For a very small value (significant digit beyond 150000 places) a fixed width is used.
        if (msd > 150000)
            return maxChars - 2;
        // Fills the width from msd onward, with one character less for a minus sign and one for
        // the point. The credits are then subtracted when the integer part fits.
        int result = msd - dot + maxChars - negative - 1;
        if (dot <= maxChars - k)
        {
            if (dot < maxChars - m)
                result -= m;
            else
                result -= k;
        }
        return result;
    }

    /**
     * Forgets the main live value and digits. The index-0 result is then unknown until the next
     * evaluation, and getMainString returns a blank meanwhile.
     */
    private void clearMainCache()
    {
        ExprInfo info = this.mainInfo;
        if (info == null)
            return;
        AtomicReference ref = info.valueRef;
        if (ref != null)
            ref.set(null);
        ExprInfo current = this.mainInfo;
        current.resultString = null;
        current.prevOffset = 0;
        current.resultOffset = 0;
        current.msdIndex = Integer.MAX_VALUE;
    }

    /**
     * Builds scientific text for the Ex engines. The mantissa is the digit at msd, a point and the
     * following digits (the original point removed when it lies before msd). It is rounded with
     * CalculatorUtils.formatDecimal to a resource length minus 2, trailing zeros are removed and
     * "E" plus exponent is appended. For example, "123.45" with msd 0 gives mantissa "1.2345".
     */
    public static String formatResult(Context context, String str, int dot, int msd, int lastDigit, int maxLength, int negative, int exponent, String sign, boolean hasLastDigit)
    {
        String digits = str;
        if (dot > msd)
        {
            // Only when the point precedes msd in the text, that is when the integer part is
            // nonzero, is it removed, so that msd+1 onward is the run of digits. For "0.00123",
            // with msd 4, the text is kept as it is and the fraction is "23".
            digits = str.substring(0, dot) + str.substring(dot + 1, str.length());
            VLog.d("CalcApp/Evaluator ", "formatResult:   result = decIndex > msdIndex == " + digits);
        }
        int length = digits.length();
        int fracStart = msd + 1;
        String fraction = digits.substring(fracStart, length);
        VLog.d("CalcApp/Evaluator ", "formatResult:   fraction " + fraction);
        String result = sign + digits.substring(msd, fracStart) + "." + fraction;
        VLog.d("CalcApp/Evaluator ", "formatResult:   result== " + result);
        int precision;
        // A positive exponent uses the scientific length resource, and zero or negative exponents
        // use the exchange decimals resource.
        if (exponent > 0)
            precision = context.getResources().getInteger(R.integer.result_sci_length);
        else
            precision = context.getResources().getInteger(R.integer.exchange_decimals);
        precision -= 2;
        try
        {
            result = CalculatorUtils.formatDecimal(Double.parseDouble(result.replaceAll(",", "")), precision);
            if (result.indexOf(".") > 0 && result.endsWith("0"))
            {
                int len = result.length();
                // Removes trailing zeros one at a time; the first pass of this loop leaves the
                // text unchanged.
                for (; len >= 0 && result.endsWith("0"); result = result.substring(0, len), len--) {}
            }
            return result + "E" + exponent;
        }
        catch (Exception e)
        {
            VLog.e("CalcApp/Evaluator ", "formatResult,Exception 1 " + e);
            // If parsing fails, the mantissa is cut by position instead of rounded: up to
            // lastDigit when it is known, otherwise to the display width.
            if (hasLastDigit)
                return sign + result.charAt(msd) + "." + result.substring(fracStart, lastDigit + 1) + "E" + exponent;
            return sign + result.charAt(msd) + "." + result.substring(fracStart, msd + maxLength - negative - 3) + "E" + exponent;
        }
    }

    /**
     * Produces the short display form of full result digits. It can be "0", a prefix of the text,
     * plain digits with grouping separators, or mantissa-E-exponent, depending on msd, the last
     * digit and the resource widths. isEx changes the limit for small fractions, skips the plain
     * prefix path and routes scientific output through formatResult.
     */
    private static String getShortString(Context context, String str, int msd, int lsdOffset, boolean isEx)
    {
        int maxLength = context.getResources().getInteger(R.integer.result_sci_length);
        int cacheLength = context.getResources().getInteger(R.integer.result_cut_length);
        int dot = str.indexOf('.');
        int negative;
        if (str.charAt(0) == '-')
            negative = 1;
        else
            negative = 0;
        String sign = negative == 1 ? "-" : "";
        // When fewer than maxLength characters remain from msd onward, the value is treated as
        // zero for display.
        if (msd >= str.length() - maxLength)
            msd = Integer.MAX_VALUE;
        if (msd == Integer.MAX_VALUE)
        {
            // A zero display is "0" when the last digit is close to the point (lsdOffset below
            // 50), and "0.00000" otherwise.
            if (lsdOffset < 50)
                return "0";
            return "0.00000";
        }
        int limit = isEx ? 3 : 12;
        // Trailing integer zeros up to 13 places (for example lsd -3 for "1200") are treated as a
        // whole integer when the integer part fits, so it is shown plainly.
        if (lsdOffset < -1 && dot - msd + negative <= maxLength && lsdOffset >= -13)
            lsdOffset = -1;
        // A significant digit within four places after the point, or a short exact fraction (lsd
        // within the width and within limit+1), is displayed from the units digit as a plain
        // fraction.
        if (msd > dot && (msd <= dot + 4 || lsdOffset <= maxLength - negative - 2 && lsdOffset <= limit + 1))
            msd = dot - 1;
        // Decimal exponent of the digit at msd. For "4567.8", with msd 0 and the point at 4, this
        // gives 4 and then 3, as in 4.5678E3; for "0.0000123" it gives -5.
        int exponent = dot - msd;
        if (exponent > 0)
            exponent--;
        // A minus sign takes one of the cut characters, so the prefix grows by one.
        if (negative == 1)
            cacheLength++;
        VLog.d("CalcApp/Evaluator ", "getShortString:   subLength == " + (dot > 0 && Math.abs(exponent) <= maxLength));
        // In the main engine, any result with an integer part and a moderate exponent is shown as
        // the first cacheLength characters of the text.
        if (!isEx && dot > 0 && Math.abs(exponent) <= maxLength)
        {
            String cache = str.substring(0, cacheLength);
            VLog.d("CalcApp/Evaluator ", "getShortString:  cache = " + cache);
            return cache;
        }
        if (lsdOffset != Integer.MAX_VALUE)
        {
            int lastDigit = dot + lsdOffset;
            int totalDigits = lastDigit - msd + negative + 1;
            // The exact value fits the width, so it is shown plainly with separators in the
            // integer part, up to its last digit.
            if (totalDigits <= maxLength && dot > msd && lsdOffset >= -1)
                return sign + StringUtils.formatWithSeparators(str, msd, dot) + str.substring(dot, lastDigit + 1);
            // The exact value fits in scientific form with three characters to spare, so the
            // mantissa runs to the last digit.
            if (totalDigits <= maxLength - 3)
            {
                if (isEx)
                    return formatResult(context, str, dot, msd, lastDigit, maxLength, negative, exponent, sign, true);
                return sign + str.charAt(msd) + "." + str.substring(msd + 1, lastDigit + 1) + "E" + exponent;
            }
        }
        if (dot > msd)
        {
            int end = msd + maxLength - negative - 1;
            // There is no known last digit, but the integer part fits, so as many fraction digits
            // as the width allows are shown.
            if (dot < end)
                return sign + StringUtils.formatWithSeparators(str, msd, dot) + str.substring(dot, end);
        }
        if (isEx)
            return formatResult(context, str, dot, msd, 0, maxLength, negative, exponent, sign, false);
        // Otherwise the mantissa is cut to the width, keeping room for the sign and the point.
        return sign + str.charAt(msd) + "." + str.substring(msd + 1, msd + maxLength - negative - 1) + "E" + exponent;
    }

    /**
     * The copy never ends in an operator. With shareResult set it also shares the computed value and
     * digits, so they need not be recomputed.
     */
    private ExprInfo copyMain(long index, boolean shareResult)
    {
        // The original must be cached. The copy gets a new AtomicReference holding the same value
        // object, so a later clearMainCache on index 0 does not empty the copy. Setting prevOffset
        // to resultOffset makes ensureCachePrecision treat the shared digits as already requested.
        ExprInfo original = (ExprInfo) this.mainCache.get(index);
        ExprInfo copy = new ExprInfo(original.expr.clone(), original.degreeMode);
        while (copy.expr.hasTrailingOperator())
            copy.expr.removeTrailingOperator();
        if (shareResult)
        {
            copy.valueRef = new AtomicReference<>((CalcValue) original.valueRef.get());
            copy.resultString = original.resultString;
            copy.resultOffset = copy.prevOffset = original.resultOffset;
            copy.msdIndex = original.msdIndex;
        }
        copy.dirty = original.dirty;
        return copy;
    }

    /**
     * Delay in milliseconds before a required evaluation of index 0 times out: 15 s for a dirty
     * expression and 1 s otherwise. onPreExecute uses 1 s for non-required tasks and 100 s for any
     * saved index.
     */
    private long getRequireTimeout(boolean dirty)
    {
        return dirty ? 15000L : 1000L;
    }

    /**
     * Ex version of copyMain: the trailing operators are stripped with the Ex methods, and
     * exChanged is carried over.
     */
    private ExInfo copyEx(long index, boolean shareResult)
    {
        ExInfo original = (ExInfo) this.exCache.get(index);
        ExInfo copy = new ExInfo(original.expr.cloneEx(), original.degreeMode);
        while (copy.expr.hasTrailingOperatorEx())
            copy.expr.removeTrailingOperatorEx();
        if (shareResult)
        {
            copy.valueRef = new AtomicReference<>((CalcValue) original.valueRef.get());
            copy.resultString = original.resultString;
            copy.resultOffset = copy.prevOffset = original.resultOffset;
            VLog.d("CalcApp/Evaluator ", "copyEx:  ei.mExResultString  == " + copy.resultString);
            VLog.d("CalcApp/Evaluator ", "copyEx:  ei.mExResultStringOffset  == " + copy.resultOffset);
            copy.msdIndex = original.msdIndex;
        }
        copy.exChanged = original.exChanged;
        return copy;
    }

    /**
     * Rebuilds an expression from the "mcmrResult" preference: the literal 0, opKeyId, then each
     * character of the stored text mapped to a key with KeyMapper.idForInsertSymbol. It returns
     * null when nothing is stored. For example, "12" becomes 0, op, 1, 2.
     */
    private ExprInfo loadMcmrResult(int opKeyId)
    {
        Expression expr = new Expression();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        String memoryText = sharedPrefs.getString("mcmrResult", null);
        sharedPrefs.edit();
        if (!TextUtils.isEmpty(memoryText))
        {
            expr.append(R.id.inner_insert_0);
            // opKeyId is left out when either minus sign occurs after the first character of the
            // stored text.
            if (memoryText.indexOf("\u2212") <= 0 && memoryText.indexOf("-") <= 0)
                expr.append(opKeyId);
            int next;
            for (int i = 0; i < memoryText.length(); i = next)
            {
                next = i + 1;
                String symbol = memoryText.substring(i, next);
                expr.append(KeyMapper.idForInsertSymbol(this.context, symbol));
            }
            return new ExprInfo(expr, false);
        }
        return null;
    }

    /**
     * Exchange version of copyMain, using the Exchange clone and trailing-operator methods.
     */
    private ExchangeInfo copyExchange(long index, boolean shareResult)
    {
        ExchangeInfo original = (ExchangeInfo) this.exchangeCache.get(index);
        ExchangeInfo copy = new ExchangeInfo(original.expr.cloneExchange(), original.degreeMode);
        VLog.d("CalcApp/Evaluator ", "copyExchange: mExchangeResultString == " + copy.resultString);
        while (copy.expr.hasTrailingOperatorExchange())
            copy.expr.removeTrailingOperatorExchange();
        if (shareResult)
        {
            copy.valueRef = new AtomicReference<>((CalcValue) original.valueRef.get());
            copy.resultString = original.resultString;
            copy.resultOffset = copy.prevOffset = original.resultOffset;
            copy.msdIndex = original.msdIndex;
        }
        copy.dirty = original.dirty;
        return copy;
    }

    /**
     * Both 0 (the live expression) and -1 mark an index with no stored row of its own.
     * requireResult answers -1 with onCancelled.
     */
    private boolean isUnsavedIndex(long index)
    {
        return index == 0L || index == -1L;
    }

    /**
     * Deletes at position through Expression.delete and returns the string it gives back, which
     * may be null. An expression that becomes empty also loses its dirty flag.
     */
    public String destroyMainExpr(int position)
    {
        this.mainDirty = true;
        String str = this.mainInfo.expr.delete(this.context, position);
        if (this.mainInfo.expr.isEmpty())
            this.mainInfo.dirty = false;
        if (str != null)
            return str;
        return null;
    }

    /**
     * Ex version of destroyMainExpr, using deleteEx and clearing exChanged when the expression
     * becomes empty.
     */
    public String destroyExpr(int position)
    {
        this.exDirty = true;
        String str = this.exInfo.expr.deleteEx(this.context, position);
        if (this.exInfo.expr.isEmptyEx())
            this.exInfo.exChanged = false;
        if (str != null)
            return str;
        return null;
    }

    /**
     * Deletes from the Exchange expression despite its name, and marks exchangeDirty.
     */
    public String destroyMainExpr2(int position)
    {
        this.exchangeDirty = true;
        String str = this.exchangeInfo.expr.deleteExchange(this.context, position);
        if (this.exchangeInfo.expr.isEmptyExchange())
            this.exchangeInfo.dirty = false;
        if (str != null)
            return str;
        return null;
    }

    /**
     * Reports a cached Ex result without evaluating. The precision is recomputed with the caller's
     * metrics rather than those of the task that produced the digits. resultString must be
     * non-null; both callers check that before calling.
     */
    void notifyExImmediately(long index, ExInfo info, EngineListener listener, CreditProvider cmi, boolean required)
    {
        VLog.d("CalcApp/Evaluator ", "notifyImmediately: ");
        if (info != null && info.valueRef != null)
        {
            int dot = info.resultString.indexOf('.');
            String truncated = info.resultString.substring(0, dot);
            int lsd = computeDecimalOffset((CalcValue) info.valueRef.get(), info.resultString, dot);
            int msd = getExMsdIndex(index);
            listener.onEvaluate(index, computeMaxPrecision(info.resultString, msd, lsd, cmi), msd, lsd, truncated);
        }
    }

    /**
     * Exchange version of notifyExImmediately, reporting through onExEvaluate.
     */
    void notifyExchangeImmediately(long index, ExchangeInfo info, OnKeyActionListener listener, CreditProvider cmi, boolean required)
    {
        if (info != null && info.valueRef != null)
        {
            VLog.d("CalcApp/Evaluator ", "notifyImmediately: mExchangeResultString == " + info.resultString);
            int dot = info.resultString.indexOf('.');
            String truncated = info.resultString.substring(0, dot);
            int lsd = computeDecimalOffset((CalcValue) info.valueRef.get(), info.resultString, dot);
            int msd = getExchangeMsdIndex(index);
            listener.onExEvaluate(index, computeMaxPrecision(info.resultString, msd, lsd, cmi), msd, lsd, truncated);
        }
    }

    /**
     * Main version of notifyExImmediately. Callers check resultString first, since valueRef is
     * never null for a constructed info.
     */
    void notifyMainImmediately(long index, ExprInfo info, EngineListener listener, CreditProvider cmi)
    {
        VLog.d("CalcApp/Evaluator ", "notifyImmediately: ei:" + info);
        if (info != null && info.valueRef != null)
        {
            int dot = info.resultString.indexOf('.');
            String truncated = info.resultString.substring(0, dot);
            int lsd = computeDecimalOffset((CalcValue) info.valueRef.get(), info.resultString, dot);
            int msd = getMainMsdIndex(index);
            listener.onEvaluate(index, computeMaxPrecision(info.resultString, msd, lsd, cmi), msd, lsd, truncated);
            return;
        }
        VLog.d("CalcApp/Evaluator ", "notifyImmediately,null,return.");
    }

    /**
     * Stores a copy of the expression at index as a new database row (kind 1 for history, 0
     * otherwise) and returns the new index. The copy shares the computed value and digits. An
     * expression without a result is stored too; that case is only logged.
     */
    public long preserveMain(long index, boolean inHistory)
    {
        ExprInfo info = copyMain(index, true);
        VLog.d("CalcApp/Evaluator ", "preserve  ei == " + info.valueRef);
        String str = info.resultString;
        if (str == null || str == "ERR")
            VLog.d("CalcApp/Evaluator ", "preserve Preserving unevaluated expression");
        return storeMainExpr(inHistory, info, boolToInt(inHistory));
    }

    /**
     * Ex version of preserveMain.
     */
    public long preserveEx(long index, boolean inHistory)
    {
        ExInfo info = copyEx(index, true);
        VLog.d("CalcApp/Evaluator ", "preserveEx  ei == " + info.valueRef);
        String str = info.resultString;
        if (str == null || str == "ERR")
            VLog.d("CalcApp/Evaluator ", "preserveEx Preserving unevaluated expression");
        return storeExExpr(inHistory, info, boolToInt(inHistory));
    }

    /**
     * Exchange version of preserveMain.
     */
    public long preserveExchange(long index, boolean inHistory)
    {
        ExchangeInfo info = copyExchange(index, true);
        VLog.d("CalcApp/Evaluator ", "preserveExchange  ei == " + info.valueRef);
        VLog.d("CalcApp/Evaluator ", "preserveExchange  mExchangeResultString  == " + info.resultString);
        String str = info.resultString;
        if (str == null || str == "ERR")
            VLog.d("CalcApp/Evaluator ", "preserveExchange Preserving unevaluated expression");
        return storeExchangeExpr(inHistory, info, boolToInt(inHistory));
    }

    /**
     * Makes sure the database's last row is in mainCache. If getLastIndex returns 0,
     * ensureMainCached fails its assertion.
     */
    public void reserveMain()
    {
        VLog.d("CalcApp/Evaluator ", "represerve: ");
        ensureMainCached(exportExRecord());
    }

    /**
     * Ex version of reserveMain, reading the same last index through ensureExCached.
     */
    public void reserveEx()
    {
        VLog.d("CalcApp/Evaluator ", "represerve: ");
        ensureExCached(exportExRecord());
    }

    /**
     * Parses the exponent that starts at offset (the 'E') and ends before end, as found by
     * exponentEnd, and adds it to the main expression. A minus right after the 'E' makes it
     * negative. For example, "3E-12" with offset 1 and end 5 adds -12. exponentEnd's digit cap
     * keeps the value within int.
     */
    public void appendExponentText(String str, int offset, int end)
    {
        int pos = offset + 1;
        int id = KeyMapper.keyForCharacter(str.charAt(pos));
        int exponent = 0;
        int sign;
        if (id == R.id.inner_insert_op_sub)
        {
            pos = offset + 2;
            sign = -1;
        }
        else
        {
            sign = 1;
        }
        for (; pos < end; pos++)
            exponent = exponent * 10 + Character.digit(str.charAt(pos), 10);
        this.mainInfo.expr.addExponent(sign * exponent);
        this.mainDirty = true;
    }

    /**
     * Non-required request for a main result. Cached digits are reported at once unless they are
     * "ERR" or belong to a dirty index 0. A task already attached is left to finish, and otherwise
     * a non-required evaluation starts, which does not store "ERR" on failure and uses the short
     * timeout.
     */
    public void evaluateAndNotifyMain(long index, EngineListener listener, CreditProvider cmi)
    {
        // A zero width means the display is not measured yet, so nothing is evaluated or reported.
        if (cmi.getMaxChars() == 0)
        {
            VLog.d("CalcApp/Evaluator ", "evaluateAndNotify: cmi.getMaxChars() == 0");
            return;
        }
        ExprInfo info = ensureMainCached(index);
        String str = info.resultString;
        VLog.d("CalcApp/Evaluator ", "evaluateAndNotify: Calculator" + (str != null && str != "ERR" && (index != 0L || !this.mainDirty)));
        String result = info.resultString;
        if (result != null && result != "ERR" && (index != 0L || !this.mainDirty))
        {
            VLog.d("CalcApp/Evaluator ", "evaluateAndNotifyEx: calculator transfer notifyImmediately ");
            notifyMainImmediately(index, info, listener, cmi);
            return;
        }
        if (info.evaluator != null)
            return;
        evaluateResult(index, listener, cmi, false);
    }

    public void reserveExchange()
    {
        VLog.d("CalcApp/Evaluator ", "represerve: ");
        ensureExchangeCached(exportExRecord());
    }

    /**
     * Ex version of evaluateAndNotifyMain. exDirty decides whether the index-0 digits can be
     * reused.
     */
    public void evaluateAndNotifyEx(long index, EngineListener listener, CreditProvider cmi)
    {
        if (cmi.getMaxChars() == 0)
        {
            VLog.d("CalcApp/Evaluator ", "evaluateAndNotifyEx: cmi.getMaxChars() == 0");
            return;
        }
        ExInfo info = ensureExCached(index);
        VLog.i("CalcApp/Evaluator ", " evaluateAndNotifyEx: 1" + (info.resultString != null));
        VLog.i("CalcApp/Evaluator ", " evaluateAndNotifyEx: 2" + (info.resultString != "ERR"));
        VLog.i("CalcApp/Evaluator ", " evaluateAndNotifyEx: 3 " + (index != 0L || !this.exDirty));
        VLog.i("CalcApp/Evaluator ", " evaluateAndNotifyEx: 4" + (index == 0L));
        VLog.i("CalcApp/Evaluator ", " evaluateAndNotifyEx: 5 mExChangedValue " + this.exDirty);
        String result = info.resultString;
        if (result != null && result != "ERR" && (index != 0L || !this.exDirty))
        {
            VLog.d("CalcApp/Evaluator ", "evaluateAndNotifyEx: local transfer notifyImmediately ");
            notifyExImmediately(index, info, listener, cmi, true);
            return;
        }
        if (info.evaluator != null)
            return;
        evaluateExResult(index, listener, cmi, false);
    }

    /**
     * Required request for a main result: cached digits are reported, "ERR" is evaluated again, -1
     * is answered with onCancelled, and otherwise any running task is cancelled quietly and a
     * required evaluation starts. The quiet cancel must come first, because a new task asserts
     * that no task is attached.
     */
    public void requireResult(long index, EngineListener listener, CreditProvider cmi)
    {
        VLog.d("CalcApp/Evaluator ", "requireResult: ");
        if (cmi.getMaxChars() == 0)
        {
            VLog.d("CalcApp/Evaluator ", "requireResult: cmi.getMaxChars() == 0");
            return;
        }
        ExprInfo info = ensureMainCached(index);
        String str = info.resultString;
        // A result for a dirty index 0 is ignored and falls through to a new evaluation.
        if (str != null && (index != 0L || !this.mainDirty))
        {
            if (str == "ERR")
            {
                cancelMain(info, true);
                evaluateResult(index, listener, cmi, true);
            }
            else
            {
                notifyMainImmediately(index, info, listener, cmi);
            }
        }
        else if (index == -1L)
        {
            listener.onCancelled(index);
        }
        else
        {
            AsyncTask evaluator = info.evaluator;
            if (evaluator instanceof MainEvaluateTask && ((MainEvaluateTask) evaluator).required)
            {
                cancelMain(info, true);
                evaluateResult(index, listener, cmi, true);
            }
            else
            {
                cancelMain(info, true);
                evaluateResult(index, listener, cmi, true);
            }
        }
    }

    /**
     * Stores the recalled memory expression as a new row of kind 2 and evaluates it. memoryIndex
     * is reset to 0 first because SetNowCallback refuses to overwrite a nonzero one; setNow true
     * persists the new index and notifies the listener.
     */
    public void recallMemory()
    {
        ExprInfo exprInfo = loadMcmrResult(R.id.inner_insert_op_add);
        if (exprInfo != null)
        {
            long index = storeMainExpr(false, exprInfo, 2);
            this.memoryIndex = 0L;
            requireMainAndSet(index, true);
        }
    }

    /**
     * Exchange version of evaluateAndNotifyMain, using exchangeDirty and OnKeyActionListener.
     */
    public void evaluateAndNotifyExchange(long index, OnKeyActionListener listener, CreditProvider cmi)
    {
        if (cmi.getMaxChars() == 0)
        {
            VLog.d("CalcApp/Evaluator ", "evaluateAndNotifyExchange: cmi.getMaxChars() == 0");
            return;
        }
        ExchangeInfo info = ensureExchangeCached(index);
        VLog.i("CalcApp/Evaluator ", " evaluateAndNotifyExchange: 1mExchangeResultString === " + info.resultString);
        VLog.i("CalcApp/Evaluator ", " evaluateAndNotifyExchange: 2" + (info.resultString != "ERR"));
        VLog.i("CalcApp/Evaluator ", " evaluateAndNotifyExchange: 3" + (index != 0L || !this.exchangeDirty));
        VLog.i("CalcApp/Evaluator ", " evaluateAndNotifyExchange: 4" + (index == 0L));
        VLog.i("CalcApp/Evaluator ", " evaluateAndNotifyExchange: 5 mExExChangedValue " + this.exchangeDirty);
        String result = info.resultString;
        if (result != null && result != "ERR" && (index != 0L || !this.exchangeDirty))
        {
            VLog.d("CalcApp/Evaluator ", " evaluateAndNotifyExchange: other transfer notifyImmediately ");
            notifyExchangeImmediately(index, info, listener, cmi, false);
            return;
        }
        if (info.evaluator != null)
            return;
        evaluateExchangeResult(index, listener, cmi, false);
    }

    /**
     * Ex version of requireResult. Unlike the main one, it leaves an already running required
     * ExEvaluateTask alone and starts nothing.
     */
    public void requireResultEx(long index, EngineListener listener, CreditProvider cmi)
    {
        VLog.d("CalcApp/Evaluator ", "requireResultEx: ");
        if (cmi.getMaxChars() == 0)
        {
            VLog.d("CalcApp/Evaluator ", "requireResultEx: cmi.getMaxChars() == 0");
            return;
        }
        ExInfo info = ensureExCached(index);
        String str = info.resultString;
        if (str != null && (index != 0L || !this.exDirty))
        {
            if (str == "ERR")
            {
                cancelEx(info, true);
                evaluateExResult(index, listener, cmi, true);
            }
            else
            {
                notifyExImmediately(index, info, listener, cmi, true);
            }
        }
        else if (index == -1L)
        {
            listener.onCancelled(index);
        }
        else
        {
            AsyncTask evaluator = info.evaluator;
            if (!(evaluator instanceof ExEvaluateTask) || !((ExEvaluateTask) evaluator).required)
            {
                cancelEx(info, true);
                evaluateExResult(index, listener, cmi, true);
            }
        }
    }

    /**
     * Exchange version of requireResultEx. An index of -1 is answered with onExInput.
     */
    public void requireResultExchange(long index, OnKeyActionListener listener, CreditProvider cmi)
    {
        if (cmi.getMaxChars() == 0)
        {
            VLog.d("CalcApp/Evaluator ", "requireResultExchange: cmi.getMaxChars() == 0");
            return;
        }
        ExchangeInfo info = ensureExchangeCached(index);
        VLog.d("CalcApp/Evaluator ", "requireResultExchange: mExchangeResultString == " + info.resultString);
        String str = info.resultString;
        if (str != null && (index != 0L || !this.exchangeDirty))
        {
            if (str == "ERR")
            {
                cancelExchange(info, true);
                evaluateExchangeResult(index, listener, cmi, true);
            }
            else
            {
                notifyExchangeImmediately(index, info, listener, cmi, true);
            }
        }
        else if (index == -1L)
        {
            listener.onExInput(index);
        }
        else
        {
            AsyncTask evaluator = info.evaluator;
            if (!(evaluator instanceof ExchangeEvaluateTask) || !((ExchangeEvaluateTask) evaluator).required)
            {
                cancelExchange(info, true);
                evaluateExchangeResult(index, listener, cmi, true);
            }
        }
    }

    /**
     * Writes the cached main info for index into the saved slot. The index must be cached; a
     * missing result is only logged.
     */
    public void saveData(long index)
    {
        ExprInfo info = (ExprInfo) this.mainCache.get(index);
        String str = info.resultString;
        if (str == null || str == "ERR")
            VLog.e("CalcApp/Evaluator ", "saveData Preserving unevaluated expression");
        saveToDatabase(info);
    }

    /**
     * Ex version of saveData, writing a saved row of kind 3.
     */
    public void saveDataEx(long index)
    {
        ExInfo info = (ExInfo) this.exCache.get(index);
        VLog.d("CalcApp/Evaluator ", "saveDataLoc mExResultString:" + info.resultString);
        VLog.d("CalcApp/Evaluator ", "saveDataLoc mExVal:" + info.valueRef);
        String str = info.resultString;
        if (str == null || str == "ERR")
            VLog.e("CalcApp/Evaluator ", "saveDataLoc Preserving unevaluated expression");
        saveExToDatabase(info);
    }

    /**
     * Exchange version of saveData, writing a saved row of kind 4.
     */
    public void saveDataOth(long index)
    {
        ExchangeInfo info = (ExchangeInfo) this.exchangeCache.get(index);
        VLog.d("CalcApp/Evaluator ", "saveDataOth mExchangeResultString" + info.resultString);
        VLog.d("CalcApp/Evaluator ", "saveDataOth mExchangeVal" + info.valueRef);
        String str = info.resultString;
        if (str == null || str == "ERR")
            VLog.e("CalcApp/Evaluator ", "saveDataOth Preserving unevaluated expression");
        saveExchangeToDatabase(info);
    }

    /**
     * Saves a main expression as a row of kind 2, stamped with the info's dbIndex. replaceSaved is
     * tried first and insertSaved is used only when it reports that nothing was replaced, so
     * repeated saves update the existing row. getSaveExprInfo reads the same kind back with "2".
     */
    public void saveToDatabase(ExprInfo info)
    {
        byte[] bytes = info.expr.serialize();
        VLog.d("CalcApp/Evaluator ", "saveToDB:  serializedExpr == " + bytes);
        Database.DbRow row = new Database.DbRow(bytes, info.degreeMode, info.dirty, 2, info.dbIndex);
        boolean replaced = this.database.replaceSaved(row, 2);
        VLog.d("CalcApp/Evaluator ", "saveToDB:  resultIndex == " + replaced);
        if (!replaced)
            this.database.insertSaved(row);
    }

    /**
     * Ex version of saveToDatabase, using kind 3, which loadSavedEx reads back with "3".
     */
    public void saveExToDatabase(ExInfo info)
    {
        byte[] bytes = info.expr.serializeEx();
        VLog.d("CalcApp/Evaluator ", "saveToDBLoc: serializedExpr == " + bytes);
        Database.DbRow row = new Database.DbRow(bytes, info.degreeMode, info.exChanged, 3, info.dbIndex);
        boolean replaced = this.database.replaceSaved(row, 3);
        VLog.d("CalcApp/Evaluator ", "saveToDBLoc: resultIndex == " + replaced);
        if (!replaced)
            this.database.insertSaved(row);
    }

    /**
     * Adds the result at operandIndex to memory by storing "memory + operand" as a new row and
     * evaluating it. The new index becomes memory only after the evaluation succeeds. If either
     * side has no result, combineAdd returns null and memory is left alone.
     */
    public void memoryPlus(long operandIndex)
    {
        ExprInfo info = combineAdd(this.memoryIndex, operandIndex);
        if (info != null)
        {
            long index = storeMainExpr(false, info, 2);
            this.memoryIndex = 0L;
            requireMainAndSet(index, true);
        }
    }

    /**
     * Exchange version of saveToDatabase, using kind 4, which loadSavedExchange reads back with
     * "4".
     */
    public void saveExchangeToDatabase(ExchangeInfo info)
    {
        byte[] bytes = info.expr.serializeExchange();
        VLog.d("CalcApp/Evaluator ", "saveToDBOth: serializedExpr == " + bytes);
        Database.DbRow row = new Database.DbRow(bytes, info.degreeMode, info.dirty, 4, info.dbIndex);
        boolean replaced = this.database.replaceSaved(row, 4);
        VLog.d("CalcApp/Evaluator ", "saveToDBOth: resultIndex == " + replaced);
        if (!replaced)
            this.database.insertSaved(row);
    }

    public void setCallback(MemoryListener listener)
    {
        this.callback = listener;
    }

    /**
     * Changing the angle unit changes the value, so the main result is marked stale. The
     * preference stores the inverse, radians, as the main constructor expects.
     */
    public void setDegreeSetting(boolean degreeMode)
    {
        this.mainDirty = true;
        this.mainInfo.degreeMode = degreeMode;
        CalculatorUtils.setRadFlag(this.context, !degreeMode);
    }

    /**
     * Adds a key to the main expression at first. Keys that need several tokens go to helper
     * methods and always return true; other keys go through prepareInsert and then append or
     * insert. The return value says whether the key was added.
     */
    public boolean append(int keyId, int first, CalculatorFormula formula)
    {
        VLog.d("CalcApp/Evaluator ", "append:  in ");
        if (keyId == R.id.key_10x)
        {
            appendFunctionPair(keyId, first);
            return true;
        }
        if (keyId == R.id.key_recip)
        {
            appendPercent(keyId, first);
            return true;
        }
        if (keyId == R.id.op_root_x_of_y)
        {
            appendExponent(keyId, first);
            return true;
        }
        if (keyId == R.id.key_sqr)
        {
            addSquare(keyId, first);
            return true;
        }
        if (keyId == R.id.key_cube)
        {
            addSquares(keyId, first);
            return true;
        }
        if (keyId == R.id.key_x_pow_y)
        {
            appendInverse(keyId, first);
            return true;
        }
        if (keyId == R.id.key_2x)
        {
            add2x(keyId, first);
            return true;
        }
        if (keyId == R.id.key_sign)
        {
            appendFormulaOp(keyId, first, formula);
            return true;
        }
        // A binary operator alone does not mark the result stale, since the dirty flag is only
        // kept; any other key sets it.
        this.mainDirty = this.mainDirty || !KeyMapper.isBinaryOperator(keyId);
        if (this.mainInfo.expr.prepareInsert(this.context, keyId, first))
            this.mainDirty = true;
        VLog.d("CalcApp/Evaluator ", "append: calculator default ");
        boolean added;
        // Appending is used only when the formula has no selection and the caret sits at the end
        // of its text; any other caret position, or no formula, inserts at first.
        if (formula != null && formula.getSelectionStart() == formula.getSelectionEnd()
                && formula.getSelectionStart() == formula.getText().length())
            added = this.mainInfo.expr.append(keyId);
        else
            added = this.mainInfo.expr.insert(this.context, keyId, first);
        VLog.d("CalcApp/Evaluator ", "append: calculator addResult ==  " + added);
        // The left parenthesis is added after op_pow whether or not the operator itself was added.
        if (keyId == R.id.op_pow)
        {
            Expression mainExpr = this.mainInfo.expr;
            int pos = !mainExpr.isAtBoundary(this.context, first) ? first + 1 : first;
            mainExpr.insert(this.context, R.id.lparen, pos);
        }
        if (added)
        {
            // Once set, inputDirty stays set until clearMain or collapse.
            if (!this.inputDirty)
                this.inputDirty = KeyMapper.isTrigFunction(keyId);
            return true;
        }
        return false;
    }

    public boolean appendEx(int keyId, int position, boolean usePosition) {
        // With usePosition off every insertion goes to position 0.
        if (!usePosition) {
            position = 0;
        }
        // As in append, a binary operator leaves exDirty unchanged and any other key sets it.
        this.exDirty = this.exDirty || !KeyMapper.isBinaryOperator(keyId);
        if (this.exInfo.expr.prepareInsertExtra(this.context, keyId, position, true)) {
            this.exDirty = true;
        }
        boolean added = this.exInfo.expr.insertEx(this.context, keyId, position, true);
        VLog.d("CalcApp/Evaluator ", "append: addResult == local " + added);
        if (added) {
            if (!this.inputDirty) {
                this.inputDirty = KeyMapper.isTrigFunction(keyId);
            }
            return true;
        }
        return false;
    }

    /**
     * Exchange version of appendEx. With usePosition off, insertion happens at position 0; the
     * false argument selects Exchange behaviour in the Expression calls.
     */
    public boolean appendExchange(int keyId, int position, boolean usePosition) {
        if (!usePosition) {
            position = 0;
        }
        // A binary operator leaves exchangeDirty unchanged and any other key sets it.
        this.exchangeDirty = this.exchangeDirty || !KeyMapper.isBinaryOperator(keyId);
        if (this.exchangeInfo.expr.prepareInsertExtra(this.context, keyId, position, false)) {
            this.exchangeDirty = true;
        }
        boolean added = this.exchangeInfo.expr.insertExchange(this.context, keyId, position, false);
        VLog.d("CalcApp/Evaluator ", "append: addResult ==  " + added);
        if (added) {
            if (!this.inputDirty) {
                this.inputDirty = KeyMapper.isTrigFunction(keyId);
            }
            return true;
        }
        return false;
    }

    /**
     * Short display string for the Ex engines, with extra rounding. The text from getShortString
     * is returned as it is when FormulaUtils.isExponentSymbol accepts its 'E'. Otherwise a long
     * mantissa or fraction is rounded with CalculatorUtils.formatDecimal to resource-defined
     * lengths, and trailing zeros and a dangling point are removed. For example, "3.000" becomes
     * "3".
     */
    public String getExShortString(Context context, String cache, int msd, int lsdOffset)
    {
        VLog.d("CalcApp/Evaluator ", "getExShortStringResult:   cache == " + cache);
        String result = getShortString(context, cache, msd, lsdOffset, true);
        VLog.d("CalcApp/Evaluator ", "getExShortStringResult:  result = " + result);
        int ePos = result.indexOf("E");
        if (ePos > 0 && !TextUtils.isEmpty(result.substring(ePos - 1, ePos))
                && FormulaUtils.isExponentSymbol(result.substring(ePos, ePos + 1)))
        {
            VLog.d("CalcApp/Evaluator ", "getExShortStringResult: result == " + result);
            return result;
        }
        if (ePos > 0)
        {
            String mantissa = result.substring(0, ePos);
            String exponentPart = result.substring(ePos, result.length());
            int exponent;
            // If the exponent text cannot be parsed as an int, the string is returned unchanged.
            try
            {
                exponent = Integer.parseInt(exponentPart);
            }
            catch (Exception e)
            {
                VLog.e("CalcApp/Evaluator ", "getExShortStringResult,Integer.parseInt : " + e.getMessage() + ", end : " + exponentPart);
                return result;
            }
            int digits;
            if (exponent > 0)
                digits = this.context.getResources().getInteger(R.integer.result_sci_length);
            else
                digits = this.context.getResources().getInteger(R.integer.exchange_decimals);
            digits -= 2;
            int dot = mantissa.indexOf(".");
            int length = mantissa.length();
            // Only a mantissa with at least digits+2 characters after the point is rounded; a
            // failed parse cuts it by position instead.
            if (dot > 0 && length - dot >= digits + 2)
            {
                try
                {
                    mantissa = CalculatorUtils.formatDecimal(Double.parseDouble(mantissa.replaceAll(",", "")), digits);
                }
                catch (Exception e)
                {
                    VLog.e("CalcApp/Evaluator ", "getExShortStringResult,Exception 1 " + e);
                    mantissa = mantissa.substring(0, dot + digits - 1);
                }
            }
            if (mantissa.indexOf(".") > 0 && mantissa.endsWith("0"))
            {
                int len = mantissa.length();
                for (; len >= 0 && mantissa.endsWith("0"); mantissa = mantissa.substring(0, len), len--) {}
            }
            // A point left at the end after removing zeros is dropped before the exponent is
            // reattached.
            return (mantissa.endsWith(".") ? mantissa.substring(0, mantissa.length() - 1) : mantissa) + exponentPart;
        }
        int dot = result.indexOf(".");
        int length = result.length();
        // Without an exponent, a fraction at least as long as the exchange decimals resource is
        // rounded to that length minus 2.
        if (dot > 0 && length - dot >= this.context.getResources().getInteger(R.integer.exchange_decimals))
        {
            try
            {
                result = CalculatorUtils.formatDecimal(Double.parseDouble(result.replaceAll(",", "")),
                        this.context.getResources().getInteger(R.integer.exchange_decimals) - 2);
            }
            catch (Exception e)
            {
                VLog.e("CalcApp/Evaluator ", "getExShortStringResult,Exception 2 " + e);
                result = result.substring(0, dot + this.context.getResources().getInteger(R.integer.exchange_decimals) - 1);
            }
        }
        if (result.indexOf(".") > 0 && result.endsWith("0"))
        {
            int len = result.length();
            for (; len >= 0 && result.endsWith("0"); result = result.substring(0, len), len--) {}
        }
        return result.endsWith(".") ? result.substring(0, result.length() - 1) : result;
    }

    /**
     * Returns display text for the result at index, built through getCollapsedExprMemory, or null
     * when there is none. It also marks the main expression stale and ORs the index's dirty flag
     * into mainInfo's.
     */
    public String formatMainResult(int keyId, long index)
    {
        ExprInfo info = (ExprInfo) this.mainCache.get(index);
        this.mainDirty = true;
        ExprInfo main = this.mainInfo;
        boolean dirty = main.dirty;
        main.dirty = info.dirty | dirty;
        Expression collapsed = getCollapsedExprMemory(index);
        if (collapsed != null)
            return collapsed.toDisplayText(this.context).toString();
        return null;
    }

    /**
     * Returns the Ex result digits cut or padded to a precision offset. oldOffsets[0] holds the
     * current offset on entry and the clamped one on return. isErr[0] receives whether the text
     * starts with '-', and reuseIndex[0] whether the first shown significant digit lies past the
     * cut. For example, "12.34567" with resultOffset 5 and offset 2 gives "12.34".
     */
    public String getExString(long index, int[] oldOffsets, int offset, int newOffsets, boolean[] reuseIndex, boolean[] isErr, EngineListener listener)
    {
        ExInfo info = (ExInfo) exCache.get(index);
        VLog.d("CalcApp/Evaluator ", "getExString: index " + index);
        VLog.d("CalcApp/Evaluator ", "getExString: ei " + info);
        String result = info.resultString;
        if (result == null) return "";
        int current = oldOffsets[0];
        int length = result.length();
        boolean negative = info.resultString.charAt(0) == '-';
        isErr[0] = negative;
        int intDigits = length - info.resultOffset;
        // The offset is clamped between a floor of at most -1 and the maximum offset; the floor is
        // 5 minus the integer part length.
        int precOffset = Math.min(Math.max(current, Math.min(5 - (negative ? intDigits - 1 : intDigits), -1)), offset);
        oldOffsets[0] = precOffset;
        VLog.d("CalcApp/Evaluator ", "getExString: currentPrecOffset == " + precOffset);
        int resultOffset = info.resultOffset;
        int cut = resultOffset - precOffset;
        int padding;
        // Asking for more digits than the text holds pads with spaces, at most newOffsets of them.
        // For example, offset 7 against 5 held digits adds two spaces.
        if (cut < 0) {
            padding = Math.min(precOffset - resultOffset, newOffsets);
            cut = 0;
        } else {
            padding = 0;
        }
        int end = length - cut;
        // Cutting everything would leave nothing, so a single space is returned instead.
        if (end < 1) {
            return " ";
        }
        reuseIndex[0] = Math.max(end + padding - newOffsets, 0) > getExMsdIndex(index);
        String text = info.resultString.substring(0, end);
        if (padding > 0) {
            text = text + StringUtils.repeatChar(' ', padding);
        }
        VLog.d("CalcApp/Evaluator ", " getExString: result " + text);
        return text;
    }

    /**
     * Part of TextMetrics; an index not cached yet is loaded from the database first.
     */
    @Override
    public boolean isExDegreeMode(long index)
    {
        return this.ensureExCached(index).degreeMode;
    }

    /**
     * Evaluates a main index with the default metrics; on success SetNowCallback makes it the
     * memory index, persisted only when setNow is true.
     */
    void requireMainAndSet(long index, boolean setNow)
    {
        requireResult(index, new SetNowCallback(index, setNow), this.defaultMetrics);
    }

    /**
     * Part of TextMetrics: the angle unit of a main index, loading it if needed.
     */
    @Override
    public boolean isDegreeMode(long index)
    {
        VLog.d("CalcApp/Evaluator ", "getDegreeMode: ");
        return this.ensureMainCached(index).degreeMode;
    }

    /**
     * Exchange version of getExString, reading exchangeCache and getExchangeMsdIndex.
     */
    public String getExchangeString(long index, int[] oldOffsets, int offset, int newOffsets, boolean[] reuseIndex, boolean[] isErr, OnKeyActionListener listener)
    {
        VLog.d("CalcApp/Evaluator ", "getExchangeString: index  === " + index);
        ExchangeInfo info = (ExchangeInfo) exchangeCache.get(index);
        VLog.d("CalcApp/Evaluator ", "getExchangeString:  ei === " + info);
        int current = oldOffsets[0];
        VLog.d("CalcApp/Evaluator ", "getExchangeString: mExchangeResultString " + info.resultString);
        String result = info.resultString;
        if (result == null) return "";
        int length = result.length();
        boolean negative = info.resultString.charAt(0) == '-';
        isErr[0] = negative;
        int intDigits = length - info.resultOffset;
        int precOffset = Math.min(Math.max(current, Math.min(5 - (negative ? intDigits - 1 : intDigits), -1)), offset);
        oldOffsets[0] = precOffset;
        VLog.d("CalcApp/Evaluator ", "getString: currentPrecOffset == " + precOffset);
        int resultOffset = info.resultOffset;
        int cut = resultOffset - precOffset;
        int padding;
        if (cut < 0) {
            padding = Math.min(precOffset - resultOffset, newOffsets);
            cut = 0;
        } else {
            padding = 0;
        }
        int end = length - cut;
        if (end < 1) {
            return " ";
        }
        reuseIndex[0] = Math.max(end + padding - newOffsets, 0) > getExchangeMsdIndex(index);
        String text = info.resultString.substring(0, end);
        if (padding > 0) {
            text = text + StringUtils.repeatChar(' ', padding);
        }
        VLog.d("CalcApp/Evaluator ", " getString:  result " + text);
        return text;
    }

    /**
     * Evaluates a saved main index; SetIndexCallback records it in savedIndex once it succeeds.
     */
    void restoreSavedIndex(long index)
    {
        requireResult(index, new SetIndexCallback(index), this.defaultMetrics);
    }

    /**
     * Publishes a computed value for a main index. The first value stored wins: if one is already
     * present, for example from a concurrent evaluation, that one is returned, so every reader
     * uses one value object.
     */
    @Override
    public CalcValue putResult(long index, CalcValue value)
    {
        ExprInfo info = (ExprInfo) this.mainCache.get(index);
        if (info.valueRef.compareAndSet(null, value))
            return value;
        return (CalcValue) info.valueRef.get();
    }

    /**
     * Ex version of restoreSavedIndex.
     */
    void restoreSavedEx(long index)
    {
        requireResultEx(index, new SetIndexCallback(index), this.defaultMetrics);
    }

    /**
     * Part of TextMetrics: the computed Exchange value for index, or null when none exists yet.
     */
    @Override
    public CalcValue getExchangeResult(long index)
    {
        VLog.d("CalcApp/Evaluator ", "getExchangeResult: ");
        return (CalcValue) ensureExchangeCached(index).valueRef.get();
    }

    /**
     * BaseCallback implements both listener interfaces, so the same callback class also serves the
     * Exchange request.
     */
    void restoreSavedExchange(long index)
    {
        requireResultExchange(index, (OnKeyActionListener) new SetIndexCallback(index), this.defaultMetrics);
    }

    /**
     * Part of TextMetrics: the main expression at index, loaded from the database when not cached.
     */
    @Override
    public Expression getExpr(long index)
    {
        VLog.d("CalcApp/Evaluator ", "getExpr:  ensureExprIsCached == " + this.ensureMainCached(index).expr);
        return this.ensureMainCached(index).expr;
    }

    /**
     * A string is a valid number if Double.parseDouble accepts it, or else if the locale parse in
     * isParsableWithLocale accepts it in full. null is rejected.
     */
    public boolean isValidNumber(String str)
    {
        if (str == null)
            return false;
        int length = str.length();
        try
        {
            Double.parseDouble(str);
            return true;
        }
        catch (NumberFormatException e)
        {
            if (isParsableWithLocale(str, length))
                return true;
            VLog.e("Evaluator", "Error turning string to float. Ignoring paste.", e);
            return false;
        }
    }

    /**
     * Subtracts the result at operandIndex from memory, with the same store, reset and evaluate
     * steps as memoryPlus.
     */
    public void memoryMinus(long operandIndex)
    {
        ExprInfo info = combineSubtract(this.memoryIndex, operandIndex);
        if (info != null)
        {
            long index = storeMainExpr(false, info, 2);
            this.memoryIndex = 0L;
            requireMainAndSet(index, true);
        }
    }

    /**
     * Part of TextMetrics: the computed Ex value for index, or null when none exists yet.
     */
    @Override
    public CalcValue getExResult(long index)
    {
        VLog.d("CalcApp/Evaluator ", "getExResult: ");
        return (CalcValue) ensureExCached(index).valueRef.get();
    }

    /**
     * Returns false when the index is not cached; otherwise it returns cancelMain's answer.
     */
    public boolean cancelMainEvaluation(long index, boolean quiet)
    {
        ExprInfo exprInfo = (ExprInfo) this.mainCache.get(index);
        if (exprInfo == null)
            return false;
        return this.cancelMain(exprInfo, quiet);
    }

    /**
     * Adjusts a caret position through the main expression's adjustCursor.
     */
    public int adjustMainCursor(int position)
    {
        return this.mainInfo.expr.adjustCursor(this.context, position);
    }

    /**
     * Part of TextMetrics: the computed main value for index, or null when none exists yet.
     */
    @Override
    public CalcValue getResult(long index)
    {
        VLog.d("CalcApp/Evaluator ", "getResult: ");
        return (CalcValue) ensureMainCached(index).valueRef.get();
    }

    /**
     * Ex version of adjustMainCursor, through adjustCursorExtra in Ex mode.
     */
    public int adjustExCursor(int position)
    {
        return this.exInfo.expr.adjustCursorExtra(this.context, position, true);
    }

    /**
     * Forces the next request on index 0 to evaluate again instead of reusing cached digits.
     */
    public void touch()
    {
        this.mainDirty = true;
    }

    /**
     * Part of TextMetrics: the Exchange angle unit for index.
     */
    @Override
    public boolean isExchangeDegreeMode(long index)
    {
        return ensureExchangeCached(index).degreeMode;
    }

    /**
     * Returns false when the index is not cached; otherwise it returns cancelEx's answer.
     */
    public boolean cancelExEvaluation(long index, boolean quiet)
    {
        ExInfo info = (ExInfo) exCache.get(index);
        if (info == null) {
            return false;
        }
        return this.cancelEx(info, quiet);
    }

    /**
     * Exchange version of adjustMainCursor, through adjustCursorExtra with the Exchange flag.
     */
    public int adjustExchangeCursor(int position)
    {
        return this.exchangeInfo.expr.adjustCursorExtra(this.context, position, false);
    }

    /**
     * Forces the next Ex request on index 0 to evaluate again.
     */
    public void touchEx()
    {
        this.exDirty = true;
        VLog.d("CalcApp/Evaluator ", "touchEx:  mExChangedValue " + this.exDirty);
    }

    /**
     * Part of TextMetrics: the Ex expression at index, loaded if needed.
     */
    @Override
    public Expression getExprEx(long index)
    {
        VLog.d("CalcApp/Evaluator ", "getExprEx:  ");
        return ensureExCached(index).expr;
    }

    /**
     * Forces the next Exchange request on index 0 to evaluate again.
     */
    public void touchExchange()
    {
        this.exchangeDirty = true;
        VLog.d("CalcApp/Evaluator ", "touchExchange:  mExExChangedValue " + this.exchangeDirty);
    }

    /**
     * Exchange version of putResult: the first value stored wins and is returned.
     */
    @Override
    public CalcValue putExchangeResult(long index, CalcValue value)
    {
        ExchangeInfo info = (ExchangeInfo) exchangeCache.get(index);
        if (info.valueRef.compareAndSet(null, value)) {
            return value;
        }
        return (CalcValue) info.valueRef.get();
    }

    /**
     * Returns false when the index is not cached; otherwise it returns cancelExchange's answer.
     */
    public boolean cancelExchangeEvaluation(long index, boolean quiet)
    {
        ExchangeInfo info = (ExchangeInfo) exchangeCache.get(index);
        if (info == null) {
            return false;
        }
        return this.cancelExchange(info, quiet);
    }

    /**
     * The database's last index; the reserve methods load that row into a cache.
     */
    public long exportExRecord()
    {
        return this.database.getLastIndex();
    }

    /**
     * Part of TextMetrics: the Exchange expression at index, loaded if needed.
     */
    @Override
    public Expression getExprExchange(long index)
    {
        VLog.d("CalcApp/Evaluator ", "getExprExchagne:  ");
        return ensureExchangeCached(index).expr;
    }

    /**
     * Writes a main expression through Database.updateRow with stamp 0, without touching any
     * cache.
     */
    public void updateToDatabase(boolean inHistory, ExprInfo info, int kind)
    {
        VLog.d("CalcApp/Evaluator ", "updateToDB: ");
        byte[] bytes = info.expr.serialize();
        Database.DbRow row = new Database.DbRow(bytes, info.degreeMode, info.dirty, kind, 0L);
        this.database.updateRow(inHistory, row);
    }

    /**
     * Ex version of putResult: the first value stored wins and is returned.
     */
    @Override
    public CalcValue putExResult(long index, CalcValue value)
    {
        ExInfo info = (ExInfo) exCache.get(index);
        if (info.valueRef.compareAndSet(null, value)) {
            return value;
        }
        return (CalcValue) info.valueRef.get();
    }

    /**
     * Empties the main expression and clears ResourceBundle's cache. Unlike clearMain, it keeps
     * the cached result and inputDirty.
     */
    public void clearMainExpr()
    {
        this.mainInfo.expr.clear();
        ResourceBundle.clearCache();
        this.mainInfo.dirty = false;
    }

    public long getMemoryIndex()
    {
        return this.memoryIndex;
    }

    /**
     * Hands the database's sync call through.
     */
    public void refreshDatabase()
    {
        this.database.sync();
    }

    /**
     * Restores the saved main expression (kind "2") into the existing mainInfo. Copying fields
     * instead of replacing the object keeps mainInfo and cache key 0 the same. mainDirty is set
     * first, so the restored expression is evaluated fresh. Any failure is logged and the current
     * expression stays.
     */
    public void restoreInstanceState()
    {
        this.mainDirty = true;
        try
        {
            ExprInfo saved = getSaveExprInfo();
            if (saved != null)
            {
                ExprInfo main = this.mainInfo;
                main.degreeMode = saved.degreeMode;
                main.dirty = saved.dirty;
                main.expr = saved.expr;
            }
            this.inputDirty = hasInputChanged();
        }
        catch (Exception e)
        {
            VLog.v("CalcApp/Evaluator ", "Exception while restoring:\n" + e);
        }
    }

    /**
     * Ex version of restoreInstanceState, reading the saved row "3".
     */
    public void restoreInstanceStateEx()
    {
        VLog.d("CalcApp/Evaluator ", "InstanceStateLoc: ");
        this.exDirty = true;
        try
        {
            ExInfo saved = loadSavedEx();
            if (saved != null)
            {
                ExInfo current = this.exInfo;
                current.degreeMode = saved.degreeMode;
                current.exChanged = saved.exChanged;
                current.expr = saved.expr;
            }
            VLog.d("CalcApp/Evaluator ", "InstanceStateLoc: mExVal ==  " + this.exInfo.valueRef);
            this.inputDirty = hasInputChanged();
        }
        catch (Exception e)
        {
            VLog.v("CalcApp/Evaluator ", "Exception while restoring:\n" + e);
        }
    }

    /**
     * Exchange version of restoreInstanceState, reading the saved row "4".
     */
    public void restoreInstanceStateExchange()
    {
        this.exchangeDirty = true;
        try
        {
            ExchangeInfo saved = loadSavedExchange();
            if (saved != null)
            {
                ExchangeInfo current = this.exchangeInfo;
                current.degreeMode = saved.degreeMode;
                current.dirty = saved.dirty;
                current.expr = saved.expr;
            }
            this.inputDirty = hasInputChanged();
        }
        catch (Exception e)
        {
            VLog.v("CalcApp/Evaluator ", "Exception while restoring:\n" + e);
        }
    }

    /**
     * Empties the main expression and forgets its index-0 result; mainDirty is not changed here.
     */
    public void clearMain()
    {
        ExprInfo main = this.mainInfo;
        if (main != null)
        {
            Expression expr = main.expr;
            if (expr != null)
                expr.clear();
            this.inputDirty = false;
            clearMainCache();
            this.mainInfo.dirty = false;
        }
    }

    /**
     * Empties the Ex expression and its index-0 result; unlike clearMain, inputDirty is kept.
     */
    public void clearMainEx()
    {
        VLog.d("CalcApp/Evaluator ", "clearMainEx: ");
        ExInfo current = this.exInfo;
        if (current != null)
        {
            Expression expr = current.expr;
            if (expr != null)
                expr.clearEx();
            clearExMainCache();
            this.exInfo.exChanged = false;
        }
    }

    /**
     * Decodes the saved main row. It returns null when there is no row or when decoding fails,
     * since the exception is only logged.
     */
    public ExprInfo getSaveExprInfo()
    {
        Database.DbRow row = this.database.getSavedRow("2");
        ExprInfo info = null;
        if (row == null)
            return null;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(row.expression));
        try
        {
            info = new ExprInfo(new Expression(in), row.degreeMode());
            info.dbIndex = row.stamp;
            info.dbFlag = row.kind;
            info.dirty = row.isChanged();
        }
        catch (Exception e)
        {
            VLog.e("CalcApp/Evaluator ", "getSaveData e == " + e);
        }
        return info;
    }

    /**
     * Empties the Exchange expression and its index-0 result.
     */
    public void clearMainExchange()
    {
        VLog.d("CalcApp/Evaluator ", "clearMainExchagne: mMainExprExchange " + this.exchangeInfo);
        ExchangeInfo current = this.exchangeInfo;
        if (current != null)
        {
            Expression expr = current.expr;
            if (expr != null)
                expr.clearExchange();
            clearExchangeMainCache();
            this.exchangeInfo.dirty = false;
        }
    }

    /**
     * Ex version of getSaveExprInfo, decoding row "3" with the Ex flag.
     */
    public ExInfo loadSavedEx()
    {
        VLog.d("CalcApp/Evaluator ", "getSaveDataLoc e == ");
        Database.DbRow row = this.database.getSavedRow("3");
        VLog.e("CalcApp/Evaluator ", "getSaveDataLoc row == " + row);
        ExInfo info = null;
        if (row == null)
            return null;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(row.expression));
        try
        {
            info = new ExInfo(new Expression(in, true), row.degreeMode());
            info.dbIndex = row.stamp;
            info.dbFlag = row.kind;
            info.exChanged = row.isChanged();
        }
        catch (Exception e)
        {
            VLog.e("CalcApp/Evaluator ", "getSaveDataLoc e == " + e);
        }
        return info;
    }

    /**
     * Writes "memory − index" through updateToDatabase rather than as a new row, then clears
     * memory through setMemoryIndex(0), which persists and notifies. No evaluation is started.
     */
    public void updateMemoryMinus(long index)
    {
        ExprInfo info = combineSubtract(this.memoryIndex, index);
        if (info != null)
        {
            updateToDatabase(false, info, 2);
            this.memoryIndex = 0L;
            setMemoryIndex(0L);
        }
    }

    /**
     * Exchange version of getSaveExprInfo, decoding row "4".
     */
    public ExchangeInfo loadSavedExchange()
    {
        VLog.e("CalcApp/Evaluator ", "getSaveDataOth  == ");
        Database.DbRow row = this.database.getSavedRow("4");
        VLog.e("CalcApp/Evaluator ", "getSaveDataOth row == " + row);
        ExchangeInfo info = null;
        if (row == null)
            return null;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(row.expression));
        try
        {
            info = new ExchangeInfo(new Expression(in, false), row.degreeMode());
            info.dbIndex = row.stamp;
            info.dbFlag = row.kind;
            info.dirty = row.isChanged();
        }
        catch (Exception e)
        {
            VLog.e("CalcApp/Evaluator ", "getSaveDataOth e == " + e);
        }
        return info;
    }

    /**
     * Replaces the main expression with the collapsed result of index, so editing continues from
     * that value. The dirty flag and collapsed form are read before clearMain, because clearMain
     * empties index 0's expression and result when index is 0. If there is no result, the
     * expression is just cleared.
     */
    public void collapse(long index)
    {
        ConcurrentHashMap cache = this.mainCache;
        if (cache != null && cache.get(index) != null)
        {
            ExprInfo main = this.mainInfo;
            if (main != null && main.expr != null)
            {
                boolean dirty = ((ExprInfo) this.mainCache.get(index)).dirty;
                Expression collapsed = getCollapsedExpr(index);
                clearMain();
                if (collapsed != null)
                {
                    this.mainInfo.expr.appendExpr(collapsed);
                    this.mainInfo.dirty = dirty;
                }
                this.mainDirty = true;
                this.inputDirty = false;
                return;
            }
        }
        VLog.i("CalcApp/Evaluator ", "collapse , object null , return.");
    }

    /**
     * Ex version of collapse; the same order is needed around clearMainEx.
     */
    public void collapseEx(long index)
    {
        ConcurrentHashMap cache = this.exCache;
        if (cache != null && cache.get(index) != null)
        {
            ExInfo current = this.exInfo;
            if (current != null && current.expr != null)
            {
                boolean changed = ((ExInfo) this.exCache.get(index)).exChanged;
                Expression collapsed = getCollapsedExprEx(index);
                clearMainEx();
                if (collapsed != null)
                {
                    this.exInfo.expr.appendExprEx(collapsed);
                    this.exInfo.exChanged = changed;
                }
                this.exDirty = true;
                VLog.d("CalcApp/Evaluator ", "collapseEx:  mExChangedValue " + this.exDirty);
                return;
            }
        }
        VLog.i("CalcApp/Evaluator ", "collapseEx , object null , return.");
    }

    /**
     * Short display string for the main engine. Trailing zeros are stripped from the plain number
     * or from the mantissa before "E", and a point left at the end is dropped. For example,
     * "1.2300E5" becomes "1.23E5" and "4.000" becomes "4".
     */
    public String getShortStringResult(Context context, String cache, int msd, int lsdOffset)
    {
        String result = getShortString(context, cache, msd, lsdOffset, false);
        VLog.d("CalcApp/Evaluator ", "getShortStringResult:   result = " + result);
        int ePos = result.indexOf("E");
        if (ePos > 0)
        {
            String mantissa = result.substring(0, ePos);
            String exponentPart = result.substring(ePos, result.length());
            if (mantissa.indexOf(".") > 0 && mantissa.endsWith("0"))
            {
                int len = mantissa.length();
                for (; len >= 0 && mantissa.endsWith("0"); mantissa = mantissa.substring(0, len), len--) {}
            }
            return (mantissa.endsWith(".") ? mantissa.substring(0, mantissa.length() - 1) : mantissa) + exponentPart;
        }
        if (result.indexOf(".") > 0 && result.endsWith("0"))
        {
            int len = result.length();
            for (; len >= 0 && result.endsWith("0"); result = result.substring(0, len), len--) {}
        }
        return result.endsWith(".") ? result.substring(0, result.length() - 1) : result;
    }

    /**
     * Exchange version of collapse; the same order is needed around clearMainExchange.
     */
    public void collapseExchange(long index)
    {
        ConcurrentHashMap cache = this.exchangeCache;
        if (cache != null && cache.get(index) != null)
        {
            ExchangeInfo current = this.exchangeInfo;
            if (current != null && current.expr != null)
            {
                boolean dirty = ((ExchangeInfo) this.exchangeCache.get(index)).dirty;
                Expression collapsed = getCollapsedExprExchange(index);
                clearMainExchange();
                if (collapsed != null)
                {
                    this.exchangeInfo.expr.appendExprExchange(collapsed);
                    this.exchangeInfo.dirty = dirty;
                }
                this.exchangeDirty = true;
                VLog.d("CalcApp/Evaluator ", "collapseExchange: mExExChangedValue " + this.exchangeDirty);
                return;
            }
        }
        VLog.i("CalcApp/Evaluator ", "collapseExchange , object null , return.");
    }

    /**
     * Main version of getExString. It also asks ensureCachePrecision for more digits than it
     * shows: current + 20 + length/5. For example, offset 10 with a 50-character text asks for 40;
     * EvalTask later reports the wider digits through onRefresh.
     */
    public String getMainString(long index, int[] oldOffsets, int offset, int newOffsets, boolean[] reuseIndex, boolean[] isErr, EngineListener listener)
    {
        ExprInfo exprInfo = (ExprInfo) mainCache.get(index);
        VLog.d("CalcApp/Evaluator ", "getString:  index ==" + index);
        int current = oldOffsets[0];
        VLog.d("CalcApp/Evaluator ", "getString:  ei ==" + exprInfo);
        String result = exprInfo.resultString;
        // With no result yet, a background evaluation is requested and a single space is returned.
        // The caller receives the digits later through onRefresh.
        if (result == null) {
            // With no digits yet, 20 extra digits are asked for; ensureCachePrecision starts
            // nothing until a value exists.
            current += 20;
            this.ensureCachePrecision(index, current, listener);
            return " ";
        }
        this.ensureCachePrecision(index, current + 20 + result.length() / 5, listener);
        int length = exprInfo.resultString.length();
        boolean negative = exprInfo.resultString.charAt(0) == '-';
        isErr[0] = negative;
        int intDigits = length - exprInfo.resultOffset;
        int precOffset = Math.min(Math.max(current, Math.min(5 - (negative ? intDigits - 1 : intDigits), -1)), offset);
        oldOffsets[0] = precOffset;
        VLog.d("CalcApp/Evaluator ", "getString: currentPrecOffset == " + precOffset);
        int resultOffset = exprInfo.resultOffset;
        int cut = resultOffset - precOffset;
        int padding;
        if (cut < 0) {
            padding = Math.min(precOffset - resultOffset, newOffsets);
            cut = 0;
        } else {
            padding = 0;
        }
        int end = length - cut;
        if (end < 1) {
            return " ";
        }
        // Compares the first shown position with the index of the first significant digit.
        // MAX_VALUE from an unknown or zero value makes this false.
        reuseIndex[0] = Math.max(end + padding - newOffsets, 0) > this.getMainMsdIndex(index);
        String text = exprInfo.resultString.substring(0, end);
        if (padding > 0) {
            text = text + StringUtils.repeatChar(' ', padding);
        }
        VLog.d("CalcApp/Evaluator ", " getString: result " + text);
        return text;
    }

    public boolean hasInputChanged()
    {
        return this.inputDirty;
    }

    /**
     * An unsaved index is first stored as its own row, so memory never points at the live
     * expression.
     */
    public void saveToMemory(long index)
    {
        setMemoryIndex(isUnsavedIndex(index) ? preserveMain(index, false) : index);
    }

    /**
     * Per-expression state of the Exchange engine. evaluator is the running task or null.
     * resultString holds the digits, or "ERR" after a failed required evaluation. resultOffset
     * counts the digits held after the point, prevOffset the most requested, and msdIndex caches
     * the first significant digit, with MAX_VALUE meaning unknown.
     */
    private class ExchangeInfo {
        public AsyncTask evaluator;
        public String resultString;
        public long dbIndex;
        public int dbFlag;
        public int resultOffset = 0;
        public int prevOffset = 0;
        public int msdIndex = Integer.MAX_VALUE;
        public boolean dirty = false;
        public Expression expr;
        public boolean degreeMode;
        public AtomicReference valueRef;

        /**
         * Each info starts with its own empty AtomicReference, so valueRef is never null for a
         * constructed info.
         */
        public ExchangeInfo(Expression expression, boolean degreeMode) {
            this.expr = expression;
            VLog.d("CalcApp/Evaluator ", "ExprExchangeInfo:  mExprExchange == " + this.expr);
            this.degreeMode = degreeMode;
            this.valueRef = new AtomicReference<>();
        }

        @Override
        public String toString() {
            return "mExpr:" + this.expr + ",mDegreeMode:" + this.degreeMode;
        }
    }

    /**
     * Result of a full evaluation, passed from the background thread to the UI thread. error -1
     * marks success; otherwise error holds a string resource id and the value and text are
     * placeholders. On success, length becomes resultOffset and offset the task's maximum
     * precision.
     */
    private static class EvalResult {
        public final int error;
        public final CalcValue value;
        public final String text;
        public final int length;
        public final int offset;

        EvalResult(CalcValue calcValue, String text, int length, int offset) {
            this.error = -1;
            this.value = calcValue;
            this.text = text;
            this.length = length;
            this.offset = offset;
        }

        /**
         * The switch only logs; every error id is stored unchanged.
         */
        EvalResult(int errorId) {
            switch (errorId) {
                case R.string.cancelled:
                    VLog.d("CalcApp/Evaluator ", "cancelled.");
                    break;
                case R.string.error_aborted:
                    VLog.d("CalcApp/Evaluator ", "error_aborted.");
                    break;
                case R.string.error_nan:
                    VLog.d("CalcApp/Evaluator ", "error_nan.");
                    break;
                case R.string.error_syntax:
                    VLog.d("CalcApp/Evaluator ", "error_syntax.");
                    break;
                case R.string.error_zero_divide:
                    VLog.d("CalcApp/Evaluator ", "error_zero_divide.");
                    break;
                case R.string.timeout:
                    VLog.d("CalcApp/Evaluator ", "timeout.");
                    break;
                default:
                    VLog.d("CalcApp/Evaluator ", "errorId:" + errorId);
                    break;
            }
            this.error = errorId;
            this.value = CalcValue.ERROR_VALUE;
            this.text = "BAD";
            this.length = 0;
            this.offset = 0;
        }

        boolean isError() {
            return this.error != -1;
        }
    }

    /**
     * Listener for the Exchange engine. onExInput receives cancellations and timeouts, as
     * onCancelled does in EngineListener.
     */
    public interface OnKeyActionListener {
        void onExError(long index, int errorMsgId);

        void onExInput(long index);

        void onExEvaluate(long index, int exchangeOffset, int exchageMantSize, int exchageExpOffset, String exchangeText);
    }

    /**
     * Display metrics for computeMaxPrecision. getMaxChars is the available width in characters,
     * and the credits are character amounts subtracted from it, rounded up.
     */
    public interface CreditProvider {
        float getCommaCredit(String text, int pos);

        float getDecimalCredit();

        int getMaxChars();

        float getNoEllipsisCredit();
    }

    /**
     * Per-expression state of the Ex engine; exChanged plays the role of the other infos' dirty
     * flag.
     */
    private class ExInfo {
        public AsyncTask evaluator;
        public String resultString;
        public long dbIndex;
        public int dbFlag;
        public int resultOffset = 0;
        public int prevOffset = 0;
        public int msdIndex = Integer.MAX_VALUE;
        public int cachedIndex = Integer.MAX_VALUE;
        public boolean exChanged = false;
        public Expression expr;
        public boolean degreeMode;
        public AtomicReference valueRef;

        public ExInfo(Expression expression, boolean degreeMode) {
            this.expr = expression;
            VLog.d("CalcApp/Evaluator ", "ExprExInfo:  mExprEx == " + this.expr);
            this.degreeMode = degreeMode;
            this.valueRef = new AtomicReference<>();
        }

        @Override
        public String toString() {
            return "mExpr:" + this.expr + ",mDegreeMode:" + this.degreeMode;
        }
    }

    /**
     * onEvaluate receives the index, the precision to show, the first significant digit, the
     * last-digit offset and the integer part of the text. onRefresh follows a digit-widening task.
     */
    public interface EngineListener {
        void onError(long index, int errorMsgId);

        void onCancelled(long index);

        void onRefresh(long index);

        void onEvaluate(long index, int precPfxLen, int dispPfxLen, int dExpOff, String truncated);
    }

    /**
     * Per-expression state of the main engine, with the same field roles as ExchangeInfo.
     */
    private class ExprInfo {
        public AsyncTask evaluator;
        public String resultString;
        public long dbIndex;
        public int dbFlag;
        public int resultOffset = 0;
        public int prevOffset = 0;
        public int msdIndex = Integer.MAX_VALUE;
        public boolean dirty = false;
        public Expression expr;
        public boolean degreeMode;
        public AtomicReference valueRef;

        public ExprInfo(Expression expression, boolean degreeMode) {
            this.expr = expression;
            this.degreeMode = degreeMode;
            this.valueRef = new AtomicReference<>();
        }

        @Override
        public String toString() {
            return "mExpr:" + this.expr + ",mDegreeMode:" + this.degreeMode;
        }
    }

    /**
     * Fixed metrics: 18 characters and no credits. For example, "123.456" with lsd 3 fits in full,
     * so computeMaxPrecision returns 3.
     */
    private class DefaultTextMetrics implements CreditProvider {
        @Override
        public float getCommaCredit(String text, int pos) {
            return 0.0f;
        }

        @Override
        public float getDecimalCredit() {
            return 0.0f;
        }

        @Override
        public int getMaxChars() {
            return 18;
        }

        @Override
        public float getNoEllipsisCredit() {
            return 0.0f;
        }
    }

    /**
     * onMemoryOperation receives string resource ids for a title, a message and a button (0 for
     * none), plus a tag.
     */
    public interface MemoryListener {
        void onMemoryStateChanged();

        void onMemoryOperation(int titleResId, int messageResId, int buttonResId, String tag);
    }

    /**
     * Widens the digits of a main value that already exists, at the precision passed to execute.
     * ei is read when the task is built, so it keeps updating that info even if the cache entry is
     * later replaced.
     */
    private class EvalTask extends AsyncTask<Integer, Void, EvalOutcome> {
        private long index;
        private EngineListener mListener;
        private ExprInfo ei;

        EvalTask(long index, EngineListener engineListener) {
            this.index = index;
            this.mListener = engineListener;
            this.ei = (ExprInfo) CalculatorEngine.this.mainCache.get(this.index);
        }

        @Override
        protected EvalOutcome doInBackground(Integer... integers) {
            try {
                // valueRef is non-null here; ensureCachePrecision checked it before starting the
                // task.
                int precision = integers[0];
                VLog.d("CalcApp/Evaluator ", "doInBackground: ");
                return new EvalOutcome(((CalcValue) ei.valueRef.get()).toStringTruncated(precision), precision);
            } catch (ArithmeticException | p0.CalcValueExceptions.PrecisionOverflowException | p0.CalcValueExceptions.AbortedException e) {
                // An arithmetic, precision-overflow or aborted failure becomes a null outcome,
                // which onPostExecute reports as error_nan.
                return null;
            }
        }

        @Override
        protected void onPostExecute(EvalOutcome outcome) {
            if (outcome == null) {
                ei.resultString = "ERR";
                this.mListener.onError(index, R.string.error_nan);
            } else {
                int precision = outcome.precision;
                ExprInfo info = ei;
                int offset = info.resultOffset;
                // ensureCachePrecision starts a task only when fewer digits are held than
                // requested, so a result with fewer digits than held signals misordered
                // completions.
                if (precision < offset) {
                    throw new AssertionError("Unexpected onPostExecute timing");
                }
                // The new digits are merged with the old ones, so a display that showed a run of
                // 9s does not flip to 0s.
                info.resultString = CalculatorEngine.unflipZeroes(info.resultString, offset, outcome.text, precision);
                ei.resultOffset = outcome.precision;
                this.mListener.onRefresh(index);
            }
            // The slot is freed on both success and failure, so the next request can start a new
            // task.
            ei.evaluator = null;
        }
    }

    /**
     * Full evaluation of a main index. The constructor asserts that the slot is free; onPreExecute
     * posts a timeout. doInBackground evaluates, or reuses valueRef, and produces enough digits.
     * Completion goes through finish to onMainEvaluated, and cancellation through cancelled.
     */
    class MainEvaluateTask extends AsyncTask<Void, Void, EvalResult> {
        private Runnable timeout = null;
        private long index;
        private EngineListener mListener;
        private CreditProvider credit;
        private boolean degree;
        public boolean required;
        private boolean notified;
        private ExprInfo ei;

        MainEvaluateTask(long index, EngineListener eListener, CreditProvider cmi, boolean degree, boolean required) {
            VLog.d("CalcApp/Evaluator ", "AsyncEvaluator: Asynchronous calculation ");
            this.index = index;
            this.mListener = eListener;
            this.credit = cmi;
            this.degree = degree;
            this.required = required;
            // notified starts false only for a required evaluation of index 0; only then can a
            // cancellation show the "cancelled" notice. markFinished suppresses it.
            this.notified = !required || index != 0L;
            this.ei = (ExprInfo) CalculatorEngine.this.mainCache.get(this.index);
            if (this.ei.evaluator != null) {
                throw new AssertionError("Evaluation already in progress!");
            }
        }

        /**
         * Runs on the handler's thread when the delay expires. It acts only if the task is
         * unfinished and cancel succeeds. A required index-0 task also gets a clone of the
         * expression for further edits, is marked notified to avoid a second notice, and triggers
         * the timeout dialog.
         */
        private void handleTimeout() {
            VLog.d("CalcApp/Evaluator ", "handleTimeout.");
            if (getStatus() != AsyncTask.Status.FINISHED && cancel(true)) {
                ((ExprInfo) CalculatorEngine.this.mainCache.get(this.index)).evaluator = null;
                if (this.required && this.index == 0L) {
                    CalculatorEngine.this.mainInfo.expr = CalculatorEngine.this.mainInfo.expr.clone();
                    markFinished();
                    CalculatorEngine.this.notifyTimeout(this.ei.dirty);
                }
            }
        }

        /**
         * exceedsBitLimit is given getEvalTimeout's limit for required tasks and 150000 for
         * others.
         */
        private boolean isTimedOut(CalcValue calcValue) {
            return calcValue.exceedsBitLimit(this.required ? CalculatorEngine.this.getEvalTimeout(this.ei.dirty) : 150000);
        }

        private void markFinished() {
            this.notified = true;
        }

        @Override
        protected EvalResult doInBackground(Void... voids) {
            VLog.d("CalcApp/Evaluator ", "AsyncEvaluator doInBackground: ");
            try {
                try {
                    // A value already published for this index is reused, so only the digits are
                    // produced again.
                    CalcValue calcValue = (CalcValue) this.ei.valueRef.get();
                    VLog.d("CalcApp/Evaluator ", "AsyncEvaluator doInBackground: res " + calcValue);
                    if (calcValue == null) {
                        try {
                            CalcValue evaluated = this.ei.expr.eval(this.degree, CalculatorEngine.this);
                            VLog.d("CalcApp/Evaluator ", "AsyncEvaluator doInBackground: res2 == " + evaluated);
                            // A task cancelled while eval ran returns null, so onCancelled reports
                            // it instead of a result.
                            if (isCancelled()) {
                                new EvalResult(R.string.error_aborted);
                                return null;
                            }
                            // The stored value may come from another evaluation that published
                            // first; that value is used from here on.
                            calcValue = CalculatorEngine.this.putResult(this.index, evaluated);
                            VLog.d("CalcApp/Evaluator ", "AsyncEvaluator doInBackground: res3  == " + calcValue);
                        } catch (StackOverflowError e) {
                            return new EvalResult(R.string.timeout);
                        }
                    }
                    if (isTimedOut(calcValue)) {
                        return new EvalResult(R.string.timeout);
                    }
                    // The first attempt uses 50 digits after the point.
                    int precision = 50;
                    String text = calcValue.toStringTruncated(50);
                    VLog.d("CalcApp/Evaluator ", "AsyncEvaluator doInBackground,initResult:" + text);
                    int msd = CalculatorEngine.getMsdIndexOf(text);
                    // If all 50 digits are zero, the number of digits is estimated from the
                    // leading zero bits as log10(2)·bits + 30. For example, 200 bits gives
                    // ceil(60.2) + 30 = 91.
                    if (msd == Integer.MAX_VALUE) {
                        int leadingZeroBits = calcValue.leadingZeroBits();
                        VLog.d("CalcApp/Evaluator ", "AsyncEvaluator doInBackground,leadingZeroBits:" + leadingZeroBits);
                        if (leadingZeroBits < 150000) {
                            precision = (int) Math.ceil(Math.log(2.0) / Math.log(10.0) * leadingZeroBits) + 30;
                            text = calcValue.toStringTruncated(precision);
                            msd = CalculatorEngine.getMsdIndexOf(text);
                            if (msd == Integer.MAX_VALUE) {
                                throw new AssertionError("Impossible zero result");
                            }
                        } else {
                            // At 150000 or more leading zero bits, 1100 digits are taken, and msd
                            // may stay MAX_VALUE.
                            precision = 1100;
                            text = calcValue.toStringTruncated(1100);
                            msd = CalculatorEngine.getMsdIndexOf(text);
                        }
                    }
                    int maxPrecision = CalculatorEngine.computeMaxPrecision(text, msd, CalculatorEngine.computeDecimalOffset(calcValue, text, text.indexOf('.')), this.credit);
                    // At least 20 digits beyond what the display shows are kept. For example, a
                    // maxPrecision of 16 needs 36, which the initial 50 already cover.
                    int needed = maxPrecision + 20;
                    if (needed > precision) {
                        text = calcValue.toStringTruncated(needed);
                        precision = needed;
                    }
                    VLog.d("CalcApp/Evaluator ", "AsyncEvaluator doInBackground,initResult2:" + text);
                    // precision is stored as resultOffset and maxPrecision as the task's cap in
                    // onMainEvaluated.
                    return new EvalResult(calcValue, text, precision, maxPrecision);
                } catch (Expression.SyntaxException e) {
                    return new EvalResult(R.string.error_syntax);
                } catch (CalcValue.ZeroDivisionException e) {
                    return new EvalResult(R.string.error_zero_divide);
                } catch (ArithmeticException e) {
                    return new EvalResult(R.string.error_nan);
                } catch (p0.CalcValueExceptions.PrecisionOverflowException e) {
                    return new EvalResult(R.string.error_overflow);
                } catch (p0.CalcValueExceptions.AbortedException e) {
                    return new EvalResult(R.string.error_aborted);
                }
            } catch (Throwable e) {
                return null;
            }
        }

        /**
         * Every cancellation restores the listener's input. The status line is shown only when
         * the task was still un-notified.
         */
        private void cancelled(EvalResult evalResult) {
            VLog.d("CalcApp/Evaluator ", "AsyncEvaluator onCancelled: ");
            // The timeout is removed, so it cannot fire for a task that has already ended.
            CalculatorEngine.this.handler.removeCallbacks(this.timeout);
            if (!this.notified) {
                CalculatorEngine.this.notifyCancelled();
            }
            this.mListener.onCancelled(this.index);
        }

        /**
         * A null result (cancelled, or any Throwable but a stack overflow) produces no callback
         * here.
         */
        private void finish(EvalResult evalResult) {
            if (evalResult == null) {
                return;
            }
            // Reached only for a non-null result, either an error or digits.
            CalculatorEngine.this.onMainEvaluated(this.ei, this.timeout, evalResult, this.required, this.index, this.mListener, this.credit);
        }

        @Override
        protected void onCancelled(EvalResult evalResult) {
            cancelled(evalResult);
        }

        @Override
        protected void onPostExecute(EvalResult evalResult) {
            finish(evalResult);
        }

        /**
         * Runs on the thread that calls execute, before background work starts. The delay is
         * getRequireTimeout's value for a required index 0, 1 s for non-required index 0, and 100
         * s for any saved index.
         */
        @Override
        protected void onPreExecute() {
            VLog.d("CalcApp/Evaluator ", "AsyncEvaluator onPreExecute, mRequired :" + this.required);
            long delay;
            if (this.required) {
                delay = CalculatorEngine.this.getRequireTimeout(this.ei.dirty);
            } else {
                delay = 1000L;
            }
            if (this.index != 0L) {
                delay = 100000L;
            }
            this.timeout = new Runnable() {
                @Override
                public void run() {
                    MainEvaluateTask.this.handleTimeout();
                }
            };
            VLog.d("CalcApp/Evaluator ", "AsyncEvaluator onPreExecute\uff0ctimeout: " + delay);
            CalculatorEngine.this.handler.removeCallbacks(this.timeout);
            CalculatorEngine.this.handler.postDelayed(this.timeout, delay);
        }
    }

    /**
     * Ex version of MainEvaluateTask, evaluating with evalEx and publishing through putExResult;
     * exChanged replaces dirty.
     */
    class ExEvaluateTask extends AsyncTask<Void, Void, EvalResult> {
        private Runnable timeout = null;
        private long index;
        private EngineListener mListener;
        private CreditProvider credit;
        private boolean degree;
        public boolean required;
        private boolean notified;
        private ExInfo ei;

        ExEvaluateTask(long index, EngineListener eListener, CreditProvider cmi, boolean degree, boolean required) {
            VLog.d("CalcApp/Evaluator ", "AsyncExEvaluator: Asynchronous calculation ");
            this.index = index;
            this.mListener = eListener;
            this.credit = cmi;
            this.degree = degree;
            this.required = required;
            // As in the main task, only a required evaluation of index 0 starts un-notified.
            this.notified = !required || index != 0L;
            this.ei = (ExInfo) CalculatorEngine.this.exCache.get(this.index);
            if (this.ei.evaluator != null) {
                throw new AssertionError("Evaluation already in progress!");
            }
        }

        /**
         * Ex timeout handling: frees the slot and, for a required index 0, replaces the
         * expression, marks the task notified and shows the timeout dialog.
         */
        private void handleTimeout() {
            VLog.d("CalcApp/Evaluator ", "handleTimeout:AsyncExEvaluator");
            if (getStatus() != AsyncTask.Status.FINISHED && cancel(true)) {
                ((ExInfo) CalculatorEngine.this.exCache.get(this.index)).evaluator = null;
                if (this.required && this.index == 0L) {
                    CalculatorEngine.this.exInfo.expr = CalculatorEngine.this.exInfo.expr.clone();
                    markFinished();
                    CalculatorEngine.this.notifyTimeout(this.ei.exChanged);
                }
            }
        }

        /**
         * The same bit limits as the main task, keyed on exChanged.
         */
        private boolean isTimedOut(CalcValue calcValue) {
            return calcValue.exceedsBitLimit(this.required ? CalculatorEngine.this.getEvalTimeout(this.ei.exChanged) : 150000);
        }

        private void markFinished() {
            this.notified = true;
        }

        @Override
        protected EvalResult doInBackground(Void... voids) {
            VLog.d("CalcApp/Evaluator ", "AsyncExEvaluator doInBackground: local");
            try {
                try {
                    // A published value is reused without evaluating again.
                    CalcValue calcValue = (CalcValue) this.ei.valueRef.get();
                    VLog.d("CalcApp/Evaluator ", "AsyncExEvaluator doInBackground: local  res " + calcValue);
                    if (calcValue == null) {
                        try {
                            CalcValue evaluated = this.ei.expr.evalEx(this.degree, CalculatorEngine.this);
                            VLog.d("CalcApp/Evaluator ", "AsyncExEvaluator doInBackground: local res start == " + evaluated);
                            if (isCancelled()) {
                                new EvalResult(R.string.error_aborted);
                                return null;
                            }
                            // The first published value wins; this task continues with whatever
                            // putExResult returns.
                            calcValue = CalculatorEngine.this.putExResult(this.index, evaluated);
                            VLog.d("CalcApp/Evaluator ", "AsyncExEvaluator doInBackground: res end  == " + calcValue);
                        } catch (StackOverflowError e) {
                            return new EvalResult(R.string.timeout);
                        }
                    }
                    if (isTimedOut(calcValue)) {
                        return new EvalResult(R.string.timeout);
                    }
                    int precision = 50;
                    String text = calcValue.toStringTruncated(50);
                    int msd = CalculatorEngine.getMsdIndexOf(text);
                    // The same zero-digit recovery as the main task: estimate from the leading
                    // zero bits, or take 1100 digits for very small values.
                    if (msd == Integer.MAX_VALUE) {
                        int leadingZeroBits = calcValue.leadingZeroBits();
                        if (leadingZeroBits < 150000) {
                            precision = (int) Math.ceil(Math.log(2.0) / Math.log(10.0) * leadingZeroBits) + 30;
                            text = calcValue.toStringTruncated(precision);
                            msd = CalculatorEngine.getMsdIndexOf(text);
                            if (msd == Integer.MAX_VALUE) {
                                throw new AssertionError("Impossible zero result");
                            }
                        } else {
                            precision = 1100;
                            text = calcValue.toStringTruncated(1100);
                            msd = CalculatorEngine.getMsdIndexOf(text);
                        }
                    }
                    int maxPrecision = CalculatorEngine.computeMaxPrecision(text, msd, CalculatorEngine.computeDecimalOffset(calcValue, text, text.indexOf('.')), this.credit);
                    // Keeps 20 digits beyond the display precision.
                    int needed = maxPrecision + 20;
                    if (needed > precision) {
                        text = calcValue.toStringTruncated(needed);
                        precision = needed;
                    }
                    VLog.d("CalcApp/Evaluator ", "AsyncExEvaluator doInBackground,initResult2:" + text);
                    return new EvalResult(calcValue, text, precision, maxPrecision);
                } catch (Expression.SyntaxException e) {
                    return new EvalResult(R.string.error_syntax);
                } catch (CalcValue.ZeroDivisionException e) {
                    return new EvalResult(R.string.error_zero_divide);
                } catch (ArithmeticException e) {
                    return new EvalResult(R.string.error_nan);
                } catch (p0.CalcValueExceptions.PrecisionOverflowException e) {
                    return new EvalResult(R.string.error_overflow);
                } catch (p0.CalcValueExceptions.AbortedException e) {
                    return new EvalResult(R.string.error_aborted);
                }
            } catch (Throwable e) {
                return null;
            }
        }

        private void cancelled(EvalResult evalResult) {
            VLog.d("CalcApp/Evaluator ", "AsyncExEvaluator onCancelled: ");
            // The timeout is removed before reporting, so it cannot fire afterwards.
            CalculatorEngine.this.handler.removeCallbacks(this.timeout);
            if (!this.notified) {
                CalculatorEngine.this.notifyCancelled();
            }
            this.mListener.onCancelled(this.index);
        }

        private void finish(EvalResult evalResult) {
            if (evalResult == null) {
                return;
            }
            // Only non-null results reach onExEvaluated.
            CalculatorEngine.this.onExEvaluated(this.ei, this.timeout, evalResult, this.required, this.index, this.mListener, this.credit);
        }

        @Override
        protected void onCancelled(EvalResult evalResult) {
            cancelled(evalResult);
        }

        @Override
        protected void onPostExecute(EvalResult evalResult) {
            finish(evalResult);
        }

        @Override
        protected void onPreExecute() {
            VLog.d("CalcApp/Evaluator ", "AsyncExEvaluator onPreExecute: local");
            // The same delays as the main task: the require timeout or 1 s for index 0, and 100 s
            // for any saved index.
            long delay = this.required ? CalculatorEngine.this.getRequireTimeout(this.ei.exChanged) : 1000L;
            long actual = this.index != 0L ? 100000L : delay;
            this.timeout = new Runnable() {
                @Override
                public void run() {
                    ExEvaluateTask.this.handleTimeout();
                }
            };
            CalculatorEngine.this.handler.removeCallbacks(this.timeout);
            CalculatorEngine.this.handler.postDelayed(this.timeout, actual);
        }
    }

    /**
     * Exchange version of MainEvaluateTask. It evaluates with evalExchange, publishes through
     * putExchangeResult and reports through OnKeyActionListener, where a cancellation goes to
     * onExInput.
     */
    class ExchangeEvaluateTask extends AsyncTask<Void, Void, EvalResult> {
        private Runnable timeout = null;
        private long index;
        private OnKeyActionListener mListener;
        private CreditProvider credit;
        private boolean degree;
        public boolean required;
        private boolean notified;
        private ExchangeInfo ei;

        ExchangeEvaluateTask(long index, OnKeyActionListener eListener, CreditProvider cmi, boolean degree, boolean required) {
            VLog.d("CalcApp/Evaluator ", "AsyncExchangeEvaluator: Asynchronous calculation ");
            this.index = index;
            this.mListener = eListener;
            this.credit = cmi;
            this.degree = degree;
            this.required = required;
            // Only a required evaluation of index 0 starts un-notified.
            this.notified = !required || index != 0L;
            this.ei = (ExchangeInfo) CalculatorEngine.this.exchangeCache.get(this.index);
            if (this.ei.evaluator != null) {
                throw new AssertionError("Evaluation already in progress!");
            }
        }

        /**
         * Exchange timeout handling, matching the main task and using the Exchange clone and the
         * dirty flag.
         */
        private void handleTimeout() {
            VLog.d("CalcApp/Evaluator ",
                    "AsyncExchangeEvaluator handleTimeout: AsyncExchangeReevaluator  AsyncExchangeEvaluator ");
            if (getStatus() != AsyncTask.Status.FINISHED && cancel(true)) {
                ((ExchangeInfo) CalculatorEngine.this.exchangeCache.get(this.index)).evaluator = null;
                VLog.d("CalcApp/Evaluator ",
                        "AsyncExchangeEvaluator handleTimeout: AsyncExchangeEvaluator AsyncExchangeReevaluator  mExprsExchange.get(mIndex).mExchangeEvaluator  == "
                        + ((ExchangeInfo) CalculatorEngine.this.exchangeCache.get(Long.valueOf(this.index))).evaluator);
                if (this.required && this.index == 0L) {
                    CalculatorEngine.this.exchangeInfo.expr = CalculatorEngine.this.exchangeInfo.expr.cloneExchange();
                    markFinished();
                    CalculatorEngine.this.notifyTimeout(this.ei.dirty);
                }
            }
        }

        /**
         * The same bit limits as the main task, keyed on the Exchange dirty flag.
         */
        private boolean isTimedOut(CalcValue calcValue) {
            return calcValue.exceedsBitLimit(this.required ? CalculatorEngine.this.getEvalTimeout(this.ei.dirty) : 150000);
        }

        private void markFinished() {
            this.notified = true;
        }

        @Override
        protected EvalResult doInBackground(Void... voids) {
            VLog.d("CalcApp/Evaluator ", "AsyncExchangeEvaluator doInBackground: ");
            try {
                try {
                    // A published value is reused without evaluating again.
                    CalcValue calcValue = (CalcValue) this.ei.valueRef.get();
                    VLog.d("CalcApp/Evaluator ", "AsyncExchangeEvaluator doInBackground: res " + calcValue);
                    if (calcValue == null) {
                        try {
                            CalcValue evaluated = this.ei.expr.evalExchange(this.degree, CalculatorEngine.this);
                            VLog.d("CalcApp/Evaluator ", "AsyncExchangeEvaluator doInBackground: res 2 == " + evaluated);
                            if (isCancelled()) {
                                new EvalResult(R.string.error_aborted);
                                return null;
                            }
                            // The first published value wins; this task continues with whatever
                            // putExchangeResult returns.
                            calcValue = CalculatorEngine.this.putExchangeResult(this.index, evaluated);
                            VLog.d("CalcApp/Evaluator ", "AsyncExchangeEvaluator doInBackground: res2  == " + calcValue);
                        } catch (StackOverflowError e) {
                            return new EvalResult(R.string.timeout);
                        }
                    }
                    if (isTimedOut(calcValue)) {
                        return new EvalResult(R.string.timeout);
                    }
                    int precision = 50;
                    String text = calcValue.toStringTruncated(50);
                    int msd = CalculatorEngine.getMsdIndexOf(text);
                    // The same zero-digit recovery as the main task.
                    if (msd == Integer.MAX_VALUE) {
                        int leadingZeroBits = calcValue.leadingZeroBits();
                        if (leadingZeroBits < 150000) {
                            precision = (int) Math.ceil(Math.log(2.0) / Math.log(10.0) * leadingZeroBits) + 30;
                            text = calcValue.toStringTruncated(precision);
                            msd = CalculatorEngine.getMsdIndexOf(text);
                            if (msd == Integer.MAX_VALUE) {
                                throw new AssertionError("Impossible zero result");
                            }
                        } else {
                            precision = 1100;
                            text = calcValue.toStringTruncated(1100);
                            msd = CalculatorEngine.getMsdIndexOf(text);
                        }
                    }
                    int maxPrecision = CalculatorEngine.computeMaxPrecision(text, msd, CalculatorEngine.computeDecimalOffset(calcValue, text, text.indexOf('.')), this.credit);
                    // Keeps 20 digits beyond the display precision.
                    int needed = maxPrecision + 20;
                    if (needed > precision) {
                        text = calcValue.toStringTruncated(needed);
                        precision = needed;
                    }
                    VLog.d("CalcApp/Evaluator ", "AsyncExchangeEvaluator doInBackground,initResult2: other " + text);
                    return new EvalResult(calcValue, text, precision, maxPrecision);
                } catch (Expression.SyntaxException e) {
                    return new EvalResult(R.string.error_syntax);
                } catch (CalcValue.ZeroDivisionException e) {
                    return new EvalResult(R.string.error_zero_divide);
                } catch (ArithmeticException e) {
                    return new EvalResult(R.string.error_nan);
                } catch (p0.CalcValueExceptions.PrecisionOverflowException e) {
                    return new EvalResult(R.string.error_overflow);
                } catch (p0.CalcValueExceptions.AbortedException e) {
                    return new EvalResult(R.string.error_aborted);
                }
            } catch (Throwable e) {
                return null;
            }
        }

        private void cancelled(EvalResult evalResult) {
            VLog.e("CalcApp/Evaluator ", "AsyncExchangeEvaluator onCancelled: other ");
            // The timeout is removed before reporting, so it cannot fire afterwards.
            CalculatorEngine.this.handler.removeCallbacks(this.timeout);
            if (!this.notified) {
                CalculatorEngine.this.notifyCancelled();
            }
            this.mListener.onExInput(this.index);
        }

        private void finish(EvalResult evalResult) {
            if (evalResult == null) {
                return;
            }
            // Only non-null results reach onExchangeEvaluated.
            CalculatorEngine.this.onExchangeEvaluated(this.ei, this.timeout, evalResult, this.required, this.index, this.mListener, this.credit);
        }

        @Override
        protected void onCancelled(EvalResult evalResult) {
            cancelled(evalResult);
        }

        @Override
        protected void onPostExecute(EvalResult evalResult) {
            finish(evalResult);
        }

        @Override
        protected void onPreExecute() {
            VLog.d("CalcApp/Evaluator ", "AsyncExchangeEvaluator onPreExecute: 2");
            // The same delays as the main task: the require timeout or 1 s for index 0, and 100 s
            // for any saved index.
            long delay = this.required ? CalculatorEngine.this.getRequireTimeout(this.ei.dirty) : 1000L;
            long actual = this.index != 0L ? 100000L : delay;
            this.timeout = new Runnable() {
                @Override
                public void run() {
                    ExchangeEvaluateTask.this.handleTimeout();
                }
            };
            CalculatorEngine.this.handler.removeCallbacks(this.timeout);
            CalculatorEngine.this.handler.postDelayed(this.timeout, actual);
        }
    }

    /**
     * Applied when a memory evaluation succeeds. It refuses to replace a nonzero memory index,
     * which is why the memory operations reset memoryIndex to 0 before evaluating.
     */
    private class SetNowCallback extends BaseCallback {
        final long index;
        final boolean setNow;

        SetNowCallback(long index, boolean setNow) {
            super();
            this.index = index;
            this.setNow = setNow;
        }

        @Override
        void apply() {
            if (CalculatorEngine.this.memoryIndex != 0L) {
                VLog.e("CalcApp/Evaluator ", "setNow,Overwriting nonzero memory index:" + CalculatorEngine.this.memoryIndex);
                return;
            }
            // setNow persists and notifies through setMemoryIndex; otherwise only the field is
            // set, as during construction.
            if (this.setNow) {
                CalculatorEngine.this.setMemoryIndex(this.index);
            } else {
                CalculatorEngine.this.memoryIndex = this.index;
            }
        }
    }

    /**
     * Records the restored index in savedIndex once its evaluation succeeds.
     */
    private class SetIndexCallback extends BaseCallback {
        final long index;

        SetIndexCallback(long index) {
            super();
            this.index = index;
        }

        @Override
        void apply() {
            CalculatorEngine.this.savedIndex = this.index;
        }
    }

    /**
     * Listener for evaluations the engine starts itself. Errors and cancellations are ignored, and
     * a successful evaluation of either flavour calls apply. onRefresh fails because it comes only
     * from EvalTask, which receives listeners through getMainString and never these callbacks.
     */
    private abstract class BaseCallback implements EngineListener, OnKeyActionListener {
        private void fail() {
            throw new AssertionError("unexpected callback");
        }

        @Override
        public void onError(long index, int errorMsgId) {
        }

        abstract void apply();

        @Override
        public void onCancelled(long index) {
        }

        @Override
        public void onRefresh(long index) {
            fail();
        }

        @Override
        public void onEvaluate(long index, int maxPrecPrefixLen, int dispPrefixLen, int decimalOffset, String truncated) {
            VLog.d("CalcApp/Evaluator ", "onEvaluate: ");
            apply();
        }

        @Override
        public void onExError(long index, int errorMsgId) {
        }

        @Override
        public void onExInput(long index) {
        }

        @Override
        public void onExEvaluate(long index, int maxPrecPrefixLen, int dispPrefixLen, int decimalOffset, String truncated) {
            apply();
        }
    }

    /**
     * Digits produced by EvalTask, together with the precision they were computed to, which
     * becomes the new resultOffset.
     */
    private static class EvalOutcome {
        public final String text;
        public final int precision;

        EvalOutcome(String text, int precision) {
            this.text = text;
            this.precision = precision;
        }
    }
}
