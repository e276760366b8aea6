/*
 * Declares the answer service contract; the implementation just keeps the answer repository and
 * helper it is given.
 */
package app.survey.service.answer

import app.survey.data.answer.AnswerRepository

/**
 * Answers given to surveys.
 */
interface AnswerService

class AnswerServiceHelper

class AnswerServiceImpl(
    private val answerRepository: AnswerRepository,
    private val helper: AnswerServiceHelper
) : AnswerService
