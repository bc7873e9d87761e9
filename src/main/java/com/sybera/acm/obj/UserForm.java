/*
 * Carries the answers of a user details form (gender, name, surname, email, job, entity and town)
 * as plain strings. It can be filled all at once through the seven-argument constructor, or field
 * by field through the set...Selected methods after the empty constructor. Nothing is validated,
 * so any field may be null.
 */
package com.sybera.acm.obj;

public class UserForm {

  private String userGender;
  private String userName;
  private String userSurname;
  private String userMail;
  private String userJob;
  private String userEntity;
  private String userTown;


  /**
   *
   * User form fields.
   *
   * @param userGender
   * @param userName
   * @param userSurname
   * @param userMail
   * @param userJob
   * @param userEntity
   * @param userTown
   */
  public UserForm(String userGender, String userName, String userSurname, String userMail, String userJob, String userEntity, String userTown){
    // Arguments are stored in the declared order. Because all seven are String, swapping two at a
    // call site still compiles.
    this.userGender = userGender;
    this.userName = userName;
    this.userSurname = userSurname;
    this.userMail = userMail;
    this.userJob = userJob;
    this.userEntity = userEntity;
    this.userTown = userTown;
  }

/**
 * Leaves every field null until a setter fills it.
 */
public UserForm(){

}



    public String getGenderSelected(){
        return userGender;
    }

    public void setGenderSelected(String gender){
        this.userGender = gender;
    }

  public String getNameSelected() { return userName; }

  public void setNameSelected(String thisUserName) { this.userName = thisUserName; }

  public String getSurnameSelected() { return userSurname; }

  public void setSurnameSelected(String thisUserSurname) { this.userSurname = thisUserSurname; }

  /**
   * Reads userMail, the field that the constructor's fourth argument sets.
   */
  public String getEmailSelected() { return userMail; }

  public void setEmailSelected(String thisUserMail) { this.userMail = thisUserMail; }

  public String getJobSelected() { return userJob; }

  public void setJobSelected(String thisUserJob) { this.userJob = thisUserJob; }

  public String getEntitySelected() { return userEntity; }

  public void setEntitySelected(String thisUserEntity) { this.userEntity = thisUserEntity; }

  public String getTownSelected() { return userTown; }

  public void setTownSelected(String thisUserTown) { this.userTown = thisUserTown; }

}
