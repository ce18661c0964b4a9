package club.daltelio.baselibrary.statistic.constants
