package bean;

/**
 * 顾客信息实体类
 * 
 */
public class Customers {

}
