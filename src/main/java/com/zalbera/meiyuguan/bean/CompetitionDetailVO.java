package com.zalbera.meiyuguan.bean;

/**
 * 摄影大赛详情。PromotionFragment only declares a field of this type and reads nothing from it.
 */
public class CompetitionDetailVO {
}
