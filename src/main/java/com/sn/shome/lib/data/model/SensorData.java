/*
 * Holds sensor readings in one of two shapes. The first constructor makes a single total at a
 * time; the second makes an aggregate with id, name, unit, type, a count and low and high sums.
 * The average getters divide a stored sum by count, and only getAverage guards against zero.
 * Integer averages truncate. With count 0 the int averages throw ArithmeticException, while the
 * float ones give infinity or NaN. SensorType maps the codes "1" to "6" to a type and a label.
 */
package com.sn.shome.lib.data.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 对应一个传感器返回的数据对象
 */
public class SensorData implements Serializable {
    /**时间*/
    private Date time;
    
    private float total;
    
    private String name;
    
    /**数据的次数*/
    private int count;
    
    /**传感器种类*/
    private SensorType type;
    
    private int sumInt;
    
    private float sumFloat;

    private float sumPrimary;
	
	private float sumSecondary;
	
	private float sumTertiary;
   
    private int id;
    
    private int sumLow;
    
    private int sumHigh;
    
    private String unit;

    public static enum SensorType {
        temp("1","temperature"), humidity("2","humidity"), illumination("3","light"), PM2_5("4","pm25"), CO2("5","co2"), formaldehyde("6","formaldehyde");
        
        private String code;
        
        private String label;
        
        private SensorType(String code, String label){
            this.code = code;
            this.label = label;
        }
        
        /**
         * Returns null for a null code or for one that matches no type exactly.
         */
        public static SensorType fromCode(String code){
            if(code == null) return null;
            
            for(SensorType type : values()){
                if(code.equals(type.getCode())){
                    return type;
                }
            }
            return null;
        }

        public String getCode() {
			return code;
		}

		public String getLabel() {
			return label;
		}
        
    }

    public SensorData(float total, Date time) {
        this.total = total;
        this.time = time;    
    }
    
    public SensorData(int id, String name, String unit, int count, SensorType type, int sumLow, int sumHigh){
    	this.id = id;
    	this.name = name;
    	this.unit = unit;
    	this.count = count;
    	this.type = type;
    	this.sumLow = sumLow;
    	this.sumHigh = sumHigh;
    }

    public String getName() {
        return name;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getAverage() {
        // For example, total 30 and count 4 give 7.5, while count 0 gives total unchanged.
        return count==0?total:(total / count);
    }
    
    public void setSumPrimary(float sumPrimary) {
		this.sumPrimary = sumPrimary;
	}
	
	public void setSumInt(int sumInt) {
		// Stores sumInt times the current count, so setCount must come first. For example, count 4
		// and setSumInt(5) store 20, and getIntAverage then gives 5 back.
		this.sumInt = sumInt * this.count;
	}

    public int getId() {
		return id;
	}
    
    public void setSumSecondary(float sumSecondary) {
  		this.sumSecondary = sumSecondary;
  	}

    
    public void setSumFloat(int sumFloat) {
  		this.sumFloat = sumFloat;
  	}
    
    public String getUnit(){
    	return unit;
    }
    
    public void setSumTertiary(int sumTertiary) {
  		this.sumTertiary = sumTertiary;
  	}

    public float getPrimaryAverage() {
        return sumPrimary / count;
    }
    
    public float getSecondaryAverage() {
        return sumSecondary / count;
    }
    
    public int getCount(){
    	return this.count;
    }

    public SensorType getType() {
        return type;
    }
    
    public int getIntAverage(){
    	return sumInt / count;
    }
    
    public float getFloatAverage(){
    	return sumFloat / count;
    }
    
    public float getTertiaryAverage(){
    	return sumTertiary / count;
    }
    
    /**
     * Uses integer division, so sumLow 7 and count 2 give 3; getHighAverage truncates the same
     * way.
     */
    public int getLowAverage(){
    	return sumLow / count;
    }
    
    public int getHighAverage(){
    	return sumHigh / count;
    }

    public Date getTime() {
        return time;
    }
    
}
