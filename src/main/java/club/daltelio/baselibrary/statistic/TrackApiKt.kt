package club.daltelio.baselibrary.statistic
