/*
 * Builds, for one identity scope type, a DAO per app table from the master's shared configs. Each
 * DAO is registered under its entity class, so session-level calls such as insert(entity) find the
 * right DAO.
 */
package com.symezo.subjectone.database.gen;

import com.symezo.subjectone.database.entity.ExamRecord;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.database.entity.ExerciseRecord;
import com.symezo.subjectone.database.entity.MistakeCollection;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs of one open database.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig examRecordDaoConfig;
    private final DaoConfig examResultDaoConfig;
    private final DaoConfig exerciseRecordDaoConfig;
    private final DaoConfig mistakeCollectionDaoConfig;
    private final ExamRecordDao examRecordDao;
    private final ExamResultDao examResultDao;
    private final ExerciseRecordDao exerciseRecordDao;
    private final MistakeCollectionDao mistakeCollectionDao;

    /**
     * Each config is cloned so this session gets its own identity scope and the master's map stays
     * untouched for the next session. The scope must be set before the DAO is built, since the DAO
     * takes its scope from the config when constructed. With IdentityScopeType.None, as DaoManager
     * passes, no entity cache is kept.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Throws NullPointerException if DaoMaster did not register ExamRecordDao, because get
        // then returns null.
        examRecordDaoConfig = daoConfigMap.get(ExamRecordDao.class).clone();
        examRecordDaoConfig.initIdentityScope(type);
        examRecordDao = new ExamRecordDao(examRecordDaoConfig, this);
        registerDao(ExamRecord.class, examRecordDao);
        examResultDaoConfig = daoConfigMap.get(ExamResultDao.class).clone();
        examResultDaoConfig.initIdentityScope(type);
        examResultDao = new ExamResultDao(examResultDaoConfig, this);
        registerDao(ExamResult.class, examResultDao);
        exerciseRecordDaoConfig = daoConfigMap.get(ExerciseRecordDao.class).clone();
        exerciseRecordDaoConfig.initIdentityScope(type);
        exerciseRecordDao = new ExerciseRecordDao(exerciseRecordDaoConfig, this);
        registerDao(ExerciseRecord.class, exerciseRecordDao);
        mistakeCollectionDaoConfig = daoConfigMap.get(MistakeCollectionDao.class).clone();
        mistakeCollectionDaoConfig.initIdentityScope(type);
        mistakeCollectionDao = new MistakeCollectionDao(mistakeCollectionDaoConfig, this);
        registerDao(MistakeCollection.class, mistakeCollectionDao);
    }

    /**
     * Returns the one DAO built for this session; repeated calls give the same object.
     */
    public ExamRecordDao getExamRecordDao() {
        return examRecordDao;
    }

    public ExamResultDao getExamResultDao() {
        return examResultDao;
    }

    public ExerciseRecordDao getExerciseRecordDao() {
        return exerciseRecordDao;
    }

    public MistakeCollectionDao getMistakeCollectionDao() {
        return mistakeCollectionDao;
    }
}
