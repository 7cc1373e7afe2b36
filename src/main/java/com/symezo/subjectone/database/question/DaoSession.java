/*
 * Holds the ExamQuestionsDao of one session, built from the config DaoMaster registered under
 * ExamQuestionsDao.class; a map without that entry makes the constructor fail on the null.
 */
package com.symezo.subjectone.database.question;

import com.symezo.subjectone.database.entity.ExamQuestions;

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

    private final DaoConfig examQuestionsDaoConfig;
    private final ExamQuestionsDao examQuestionsDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The config is cloned so this session's identity scope, set up next for the given type,
        // is its own and not shared with other sessions of the same DaoMaster.
        examQuestionsDaoConfig = daoConfigMap.get(ExamQuestionsDao.class).clone();
        examQuestionsDaoConfig.initIdentityScope(type);
        examQuestionsDao = new ExamQuestionsDao(examQuestionsDaoConfig, this);
        registerDao(ExamQuestions.class, examQuestionsDao);
    }

    public ExamQuestionsDao getExamQuestionsDao() {
        return examQuestionsDao;
    }
}
